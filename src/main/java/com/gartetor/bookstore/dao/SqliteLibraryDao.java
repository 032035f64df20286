/*
 * Stores OPDS library entries in a one-table SQLite file keyed by the MD5 of each library's main
 * url, so saving the same url again overwrites the row. get() rebuilds an OpdsLibraryInfo from a
 * row.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

/** 书城的 OPDS 书源, 按主页地址的 md5 存 */
public class SqliteLibraryDao extends SQLiteOpenHelper {

	public SqliteLibraryDao(Context context) {
		super(context, "opds_library.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE library (id TEXT PRIMARY KEY, uuid TEXT, title TEXT, summary TEXT, main_url TEXT,"
				+ " search_url TEXT, sorder INTEGER)");
	}

	/**
	 * Does nothing, so a higher version number in the constructor would leave the old table as it
	 * is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * id is the 32-character MD5 hex of the main url, as written by update(); returns null when no
	 * row matches.
	 */
	public OpdsLibraryInfo get(String id) {
		Cursor c = getReadableDatabase().query("library", null, "id = ?", new String[] { id }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new OpdsLibraryInfo(c.getString(c.getColumnIndexOrThrow("title")),
					c.getString(c.getColumnIndexOrThrow("summary")), c.getString(c.getColumnIndexOrThrow("main_url")),
					c.getString(c.getColumnIndexOrThrow("uuid")), c.getString(c.getColumnIndexOrThrow("search_url")),
					c.getInt(c.getColumnIndexOrThrow("sorder")));
		} finally {
			c.close();
		}
	}

	public void update(OpdsLibraryInfo library) {
		ContentValues values = new ContentValues();
		values.put("id", Md5Util.strToMd5(library.getMainUrl()));
		values.put("uuid", library.getUuid());
		values.put("title", library.getTitle());
		values.put("summary", library.getSummary());
		values.put("main_url", library.getMainUrl());
		values.put("search_url", library.getSearchUrl());
		values.put("sorder", library.getOrder());
		// CONFLICT_REPLACE deletes the old row with the same id and inserts this one, so two saves
		// of one main url leave a single row holding the second save's values.
		getWritableDatabase().insertWithOnConflict("library", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

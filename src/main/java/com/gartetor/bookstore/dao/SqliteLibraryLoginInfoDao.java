/*
 * Stores OPDS login names and passwords in a SQLite table keyed by a caller-given id. get, getAll,
 * insertOrUpdate and delete all work on that table, and both reads share one query helper that
 * closes its cursor.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/** 各 OPDS 书源的登录信息 */
public class SqliteLibraryLoginInfoDao extends SQLiteOpenHelper {

	public SqliteLibraryLoginInfoDao(Context context) {
		super(context, "opds_login.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login (id TEXT PRIMARY KEY, username TEXT, password TEXT, main_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public OpdsLoginInfo get(String id) {
		List<OpdsLoginInfo> found = query("id = ?", new String[] { id });
		// id is the primary key, so at most one row can match.
		return found.isEmpty() ? null : found.get(0);
	}

	public List<OpdsLoginInfo> getAll() {
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
		return query(null, null);
	}

	/**
	 * A null where selects every row; each row becomes an OpdsLoginInfo with id passed last,
	 * matching its constructor.
	 */
	private List<OpdsLoginInfo> query(String where, String[] args) {
		List<OpdsLoginInfo> rows = new ArrayList<OpdsLoginInfo>();
		Cursor c = getReadableDatabase().query("login", null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				rows.add(new OpdsLoginInfo(c.getString(c.getColumnIndexOrThrow("username")),
						c.getString(c.getColumnIndexOrThrow("password")), c.getString(c.getColumnIndexOrThrow("main_url")),
						c.getString(c.getColumnIndexOrThrow("id"))));
			}
		} finally {
			c.close();
		}
		return rows;
	}

	public void insertOrUpdate(OpdsLoginInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("username", info.getUsername());
		values.put("password", info.getPassword());
		values.put("main_url", info.getMainUrl());
		getWritableDatabase().insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean delete(String id) {
		// True when a row with that id existed and was removed.
		return getWritableDatabase().delete("login", "id = ?", new String[] { id }) > 0;
	}
}

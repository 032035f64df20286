/*
 * Caches downloaded articles as Gson JSON in one SQLite table keyed by (site, id), with a version
 * on each row. Every getInstance call sets the shared instance's site, and get and insert both use
 * that site.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.RssNewsDetailInfo;
import com.google.gson.Gson;

/** 一个频道 (site) 已下载的文章, 带版本 */
public class SqliteSiteDao extends SQLiteOpenHelper {
	private static SqliteSiteDao instance;
	private String site;

	private SqliteSiteDao(Context context) {
		super(context, "site.db", null, 1);
	}

	public static synchronized SqliteSiteDao getInstance(Context context, String uuid) {
		if (instance == null) {
			instance = new SqliteSiteDao(context.getApplicationContext());
		}
		// Every holder of the instance now reads and writes this site.
		instance.site = uuid;
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE article (site TEXT, id TEXT, version INTEGER, json TEXT, PRIMARY KEY (site, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 这一版本的文章, 没有时为 null */
	public RssNewsDetailInfo get(String id, int version) {
		Cursor c = getReadableDatabase().query("article", new String[] { "json" }, "site = ? AND id = ? AND version = ?",
				new String[] { site, id, "" + version }, null, null, null);
		try {
			// The version must match exactly; e.g. after an insert of id "a" at version 3,
			// get("a", 2) returns null.
			return c.moveToFirst() ? new Gson().fromJson(c.getString(0), RssNewsDetailInfo.class) : null;
		} finally {
			c.close();
		}
	}

	public void insert(RssNewsDetailInfo info, int version) {
		ContentValues values = new ContentValues();
		values.put("site", site);
		values.put("id", info.getId());
		values.put("version", version);
		values.put("json", new Gson().toJson(info));
		// The key has no version, so only one version of each article is kept, and a new insert
		// replaces the old JSON.
		getWritableDatabase().insertWithOnConflict("article", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

/*
 * Stores bound accounts in SQLite table weibo_user, keyed by platform, so each platform has at
 * most one row. One shared helper opens "weibo.db". Reads build a WeiboUserInfo from a row, and
 * update writes a whole object, replacing any row for the same platform.
 */
package com.gartetor.weibo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.weibo.WeiboUserInfo;

/** 绑定的微博账号, 每个平台一个 */
public class SqliteWeiboUserDao extends SQLiteOpenHelper {
	private static SqliteWeiboUserDao instance;

	private SqliteWeiboUserDao(Context context) {
		super(context, "weibo.db", null, 1);
	}

	/**
	 * Synchronized so concurrent first calls create only one helper.
	 */
	public static synchronized SqliteWeiboUserDao getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so that the helper, which lives as long as the
			// process, keeps no activity reachable.
			instance = new SqliteWeiboUserDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE weibo_user (platform INTEGER PRIMARY KEY, username TEXT, open INTEGER,"
				+ " token TEXT, secret TEXT, expires_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 没有绑定时为 null */
	public WeiboUserInfo getWeiboUserByPlatform(String platform) {
		// The platform number is bound as text; WeiboService passes String.valueOf(platform).
		Cursor c = getReadableDatabase().query("weibo_user", null, "platform = ?", new String[] { platform }, null,
				null, null);
		try {
			// No row for the platform returns null.
			if (!c.moveToFirst()) {
				return null;
			}
			WeiboUserInfo user = new WeiboUserInfo(c.getInt(c.getColumnIndexOrThrow("platform")));
			user.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
			user.setOpen(c.getInt(c.getColumnIndexOrThrow("open")));
			user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
			user.setSecret(c.getString(c.getColumnIndexOrThrow("secret")));
			user.setExpiresTime(c.getLong(c.getColumnIndexOrThrow("expires_time")));
			return user;
		} finally {
			// The cursor is closed on every path, including a missing column.
			c.close();
		}
	}

	public void update(WeiboUserInfo user) {
		ContentValues values = new ContentValues();
		values.put("platform", user.getPlatform());
		values.put("username", user.getUsername());
		values.put("open", user.getOpen());
		values.put("token", user.getToken());
		values.put("secret", user.getSecret());
		values.put("expires_time", user.getExpiresTime());
		// CONFLICT_REPLACE replaces the existing row for this platform with all six columns, so a
		// partial object overwrites stored fields.
		getWritableDatabase().insertWithOnConflict("weibo_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

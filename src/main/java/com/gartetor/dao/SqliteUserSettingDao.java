/*
 * Stores each user's RSS font level in one SQLite table keyed by username, reached through one
 * shared instance. get builds a UserSettingInfo from the row, and insertOrUpdate writes one back.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.UserSettingInfo;

/** 每个用户的阅读设置 */
public class SqliteUserSettingDao extends SQLiteOpenHelper {
	private static SqliteUserSettingDao instance;

	private SqliteUserSettingDao(Context context) {
		super(context, "user_setting.db", null, 1);
	}

	public static synchronized SqliteUserSettingDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteUserSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_setting (username TEXT PRIMARY KEY, rss_font_level INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 没有设置过时为 null */
	public UserSettingInfo get(String username) {
		Cursor c = getReadableDatabase().query("user_setting", new String[] { "rss_font_level" }, "username = ?",
				new String[] { username }, null, null, null);
		try {
			// No row for this username means no setting was ever saved.
			if (!c.moveToFirst()) {
				return null;
			}
			UserSettingInfo info = new UserSettingInfo();
			info.setUsername(username);
			info.setRssFontLevel(c.getInt(0));
			return info;
		} finally {
			c.close();
		}
	}

	public void insertOrUpdate(UserSettingInfo info) {
		ContentValues values = new ContentValues();
		values.put("username", info.getUsername());
		values.put("rss_font_level", info.getRssFontLevel());
		// A second save for the same username replaces the row instead of adding one.
		getWritableDatabase().insertWithOnConflict("user_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

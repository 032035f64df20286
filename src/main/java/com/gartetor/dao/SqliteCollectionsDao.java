/*
 * Stores subscribed channels and apps in a one-table SQLite database reached through one shared
 * instance. Rows are keyed by uuid, school and user, so the same uuid can be saved once for each
 * school and user pair. insert overwrites an existing row, and exist and delete use the same
 * three-part key.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 订阅的频道和应用, 按学校和用户分开 */
public class SqliteCollectionsDao extends SQLiteOpenHelper {
	private static SqliteCollectionsDao instance;

	private SqliteCollectionsDao(Context context) {
		super(context, "collections.db", null, 1);
	}

	public static synchronized SqliteCollectionsDao getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the singleton does not hold an activity.
			instance = new SqliteCollectionsDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE collections (uuid TEXT, name TEXT, cata_id TEXT, type INTEGER, school_id INTEGER,"
				+ " user_id TEXT, PRIMARY KEY (uuid, school_id, user_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean exist(String uuid, int schoolId, String userId) {
		// schoolId is passed as text, and the column's INTEGER affinity turns it back into a
		// number for the comparison, e.g. 12 becomes "12" and matches a stored 12.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "collections",
				"uuid = ? AND school_id = ? AND user_id = ?", new String[] { uuid, "" + schoolId, userId }) > 0;
	}

	public void insert(String uuid, String name, String cataId, int type, int schoolId, String userId) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("name", name);
		values.put("cata_id", cataId);
		values.put("type", type);
		values.put("school_id", schoolId);
		values.put("user_id", userId);
		// REPLACE deletes any row with the same key first, so name, cata_id and type all come from
		// this call.
		getWritableDatabase().insertWithOnConflict("collections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String uuid, int schoolId, String userId) {
		getWritableDatabase().delete("collections", "uuid = ? AND school_id = ? AND user_id = ?",
				new String[] { uuid, "" + schoolId, userId });
	}
}

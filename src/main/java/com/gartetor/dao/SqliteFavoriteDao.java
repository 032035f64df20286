/*
 * Keeps favorite articles per user in one SQLite table keyed by (user, id). One instance is
 * shared, and every getInstance call sets its user field. All later calls, through any reference,
 * act on that last user.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;

/** 一个用户收藏的文章 */
public class SqliteFavoriteDao extends SQLiteOpenHelper {
	private static SqliteFavoriteDao instance;
	private String user;

	private SqliteFavoriteDao(Context context) {
		super(context, "favorite.db", null, 1);
	}

	public static synchronized SqliteFavoriteDao getInstance(Context context, String user) {
		if (instance == null) {
			instance = new SqliteFavoriteDao(context.getApplicationContext());
		}
		// Overwrites the user for every holder of the instance.
		instance.user = user;
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (user TEXT, id TEXT, chnl_uuid TEXT, cata_id TEXT, title TEXT,"
				+ " PRIMARY KEY (user, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean exist(String id) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favorite", "user = ? AND id = ?",
				new String[] { user, id }) > 0;
	}

	public boolean insert(RssNewsDetailInfo info) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("id", info.getId());
		values.put("chnl_uuid", info.getChnlUuid());
		values.put("cata_id", info.getCataId());
		values.put("title", info.getTitle());
		// Returns false only when the insert reports -1; an existing (user, id) row is replaced.
		return getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/** 学术资源的收藏 (期刊文章, 报纸) */
	public boolean insert(RssFavoriteInfo info) {
		// This insert puts no cata_id, so replacing a row saved by the other insert leaves cata_id
		// NULL.
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("id", info.getNewsId());
		values.put("chnl_uuid", info.getChnlUuid());
		values.put("title", info.getTitle());
		return getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean delete(String id) {
		// True when a row was removed; false when the article was not in this user's favorites.
		return getWritableDatabase().delete("favorite", "user = ? AND id = ?", new String[] { user, id }) > 0;
	}
}

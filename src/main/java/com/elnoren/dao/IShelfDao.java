/*
 * Shelf storage contract; reads go through a RowMapper, so each caller chooses how a cursor row
 * becomes an object.
 */
package com.elnoren.dao;

import android.database.Cursor;

import com.elnoren.document.Book;

import java.util.List;

/** 书架: 加入书架 (下载) 的图书 */
public interface IShelfDao {
	interface RowMapper<T> {
		T mapRow(Cursor cursor);
	}

	boolean isExist(String ssid);

	<T> T get(String ssid, RowMapper<T> mapper);

	<T> List<T> getAll(RowMapper<T> mapper);

	void insert(Book book);

	void updateCompletedFlag(String ssid);
}

/*
 * SQLite-backed IBookDao that keeps book metadata in table books of books.db, one row per ssid
 * primary key. An insert keeps the first row stored for an ssid. exist checks whether an ssid row
 * is present. getByMd5 returns partly filled Book objects for every row with a given md5.
 */
package com.elnoren.dao;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class SqliteBookDao extends SQLiteOpenHelper implements IBookDao {

	@Inject
	public SqliteBookDao(Application context) {
		super(context, "books.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE books (ssid TEXT PRIMARY KEY, title TEXT, author TEXT, publisher TEXT,"
				+ " publishdate TEXT, pageNum INTEGER, md5 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public boolean exist(String ssid) {
		// Only the ssid column is fetched, since the answer depends only on whether a row exists.
		Cursor c = getReadableDatabase().query("books", new String[] { "ssid" }, "ssid = ?", new String[] { ssid },
				null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public void insertIfNotExist(Book book) {
		ContentValues values = new ContentValues();
		values.put("ssid", book.ssid);
		values.put("title", book.title);
		values.put("author", book.author);
		values.put("publisher", book.publisher);
		values.put("publishdate", book.publishdate);
		values.put("pageNum", book.pageNum);
		values.put("md5", book.md5);
		// CONFLICT_IGNORE leaves an existing row with the same ssid untouched, so later metadata
		// for that ssid is dropped without error.
		getWritableDatabase().insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	@Override
	public List<Book> getByMd5(String md5) {
		List<Book> books = new ArrayList<Book>();
		Cursor c = getReadableDatabase().query("books", null, "md5 = ?", new String[] { md5 }, null, null, null);
		try {
			while (c.moveToNext()) {
				// Only ssid and title are filled; the other fields keep their defaults, e.g.
				// bookType -1 and pageNum 0.
				Book book = new Book();
				book.ssid = c.getString(c.getColumnIndexOrThrow("ssid"));
				book.title = c.getString(c.getColumnIndexOrThrow("title"));
				books.add(book);
			}
		} finally {
			c.close();
		}
		return books;
	}
}

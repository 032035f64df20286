/*
 * SQLite-backed IShelfDao storing shelf books in table shelf of shelf.db, keyed by ssid. Every
 * read goes through the private query, which returns rows with the newest insert_time first and
 * maps each row with the caller's RowMapper. insert replaces any row with the same ssid and stamps
 * the current time. updateCompletedFlag marks a book's download as finished.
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
public class SqliteShelfDao extends SQLiteOpenHelper implements IShelfDao {
	/**
	 * getColumnIndexOrThrow makes this mapper need every listed column in the cursor, which query
	 * supplies by fetching all columns; insert_time is not copied into the Book.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) {
			Book book = new Book();
			book.ssid = c.getString(c.getColumnIndexOrThrow("ssid"));
			book.title = c.getString(c.getColumnIndexOrThrow("title"));
			book.author = c.getString(c.getColumnIndexOrThrow("author"));
			book.cover = c.getString(c.getColumnIndexOrThrow("cover"));
			book.bookProtocol = c.getString(c.getColumnIndexOrThrow("bookProtocol"));
			book.pdzUrl = c.getString(c.getColumnIndexOrThrow("pdzUrl"));
			book.classify = c.getString(c.getColumnIndexOrThrow("classify"));
			book.subject = c.getString(c.getColumnIndexOrThrow("subject"));
			book.bookType = c.getInt(c.getColumnIndexOrThrow("bookType"));
			book.book_source = c.getInt(c.getColumnIndexOrThrow("book_source"));
			book.completed = c.getInt(c.getColumnIndexOrThrow("completed"));
			return book;
		}
	};

	@Inject
	public SqliteShelfDao(Application context) {
		super(context, "shelf.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shelf (ssid TEXT PRIMARY KEY, title TEXT, author TEXT, cover TEXT, bookProtocol TEXT,"
				+ " pdzUrl TEXT, classify TEXT, subject TEXT, bookType INTEGER, book_source INTEGER, completed INTEGER,"
				+ " insert_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public boolean isExist(String ssid) {
		// A null ssid returns false at once instead of being bound as a query argument, which
		// SQLiteDatabase rejects with IllegalArgumentException.
		return ssid != null && get(ssid, BOOK_INFO_MAPPER) != null;
	}

	@Override
	public <T> T get(String ssid, RowMapper<T> mapper) {
		List<T> books = query("ssid = ?", new String[] { ssid }, mapper);
		// ssid is the primary key, so at most one row matches; null means the book is not on the
		// shelf.
		return books.isEmpty() ? null : books.get(0);
	}

	@Override
	public <T> List<T> getAll(RowMapper<T> mapper) {
		// A null selection and null arguments match every row.
		return query(null, null, mapper);
	}

	private <T> List<T> query(String where, String[] args, RowMapper<T> mapper) {
		List<T> rows = new ArrayList<T>();
		// Null columns fetch every column; rows come newest first, e.g. a book inserted a second
		// ago lists above one inserted yesterday.
		Cursor c = getReadableDatabase().query("shelf", null, where, args, null, null, "insert_time DESC");
		try {
			while (c.moveToNext()) {
				rows.add(mapper.mapRow(c));
			}
		} finally {
			c.close();
		}
		return rows;
	}

	@Override
	public void insert(Book book) {
		ContentValues values = new ContentValues();
		values.put("ssid", book.ssid);
		values.put("title", book.title);
		values.put("author", book.author);
		values.put("cover", book.cover);
		values.put("bookProtocol", book.bookProtocol);
		values.put("pdzUrl", book.pdzUrl);
		values.put("classify", book.classify);
		values.put("subject", book.subject);
		values.put("bookType", book.bookType);
		values.put("book_source", book.book_source);
		values.put("completed", book.completed);
		values.put("insert_time", System.currentTimeMillis());
		// CONFLICT_REPLACE swaps out the old row, so re-adding a book resets completed to
		// book.completed and moves it to the top with a fresh insert_time.
		getWritableDatabase().insertWithOnConflict("shelf", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void updateCompletedFlag(String ssid) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		// completed becomes 1, the value BookShelf treats as downloaded; if ssid is not on the
		// shelf, no row changes.
		getWritableDatabase().update("shelf", values, "ssid = ?", new String[] { ssid });
	}
}

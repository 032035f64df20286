/*
 * Lists every shelf book by title in the order getAll returns them. Any book whose completed flag
 * is not 1 gets a downloading label after its title.
 */
package com.elnoren.bookshelf;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.gartetor.bookstore.R;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/** 书架: 加入书架的图书及其下载状态 */
public class BookShelf extends RoboActivity {
	@Inject
	private IShelfDao shelfDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on each resume, so a download that finished while another screen was
		// showing appears as done on return.
		super.onResume();
		List<String> rows = new ArrayList<String>();
		for (Book book : shelfDao.getAll(SqliteShelfDao.BOOK_INFO_MAPPER)) {
			rows.add(book.completed == 1 ? book.title : book.title + " (" + getString(R.string.book_downloading) + ")");
		}
		((ListView) findViewById(R.id.lvBooks)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}

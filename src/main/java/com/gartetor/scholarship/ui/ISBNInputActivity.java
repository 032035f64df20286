/*
 * Looks up a typed ISBN through the book search: on a button press a worker thread fetches page
 * one and collects the result objects. It opens a list of them, or the ISBN web page when none
 * come back.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the barcode scanner (a camera device, not rebuilt): takes a typed ISBN, looks it up
 * through the book search and opens the books found, or the web result when there are none.
 */
public class ISBNInputActivity extends Activity implements View.OnClickListener {
	private EditText etIsbn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isbn_input);
		etIsbn = (EditText) findViewById(R.id.etIsbn);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String isbn = etIsbn.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// The keyword is GBK-encoded into the query (page 1, all fields, sort 0). The
				// returned total is ignored; only the collected items count.
				JsonParser.getSearchResultList(ScholarshipWebInterfaces.URL_SEARCH_BOOK_CHINESE + "&sw="
						+ NetUtil.encodeParamter(isbn, "GBK") + "&Pages=1&Field=all&Sort=0", list);
				ArrayList<SearchResultInfo> books = new ArrayList<SearchResultInfo>();
				for (Map<String, Object> item : list) {
					// getSearchResultList stores each result under "resultInfo".
					books.add((SearchResultInfo) item.get("resultInfo"));
				}
				// A failed request adds no items, so it also leads to the web page, whose URL
				// takes the raw ISBN through String.format. Either Intent is started from this
				// worker thread.
				startActivity(books.isEmpty()
						? new Intent(ISBNInputActivity.this, ISBNSearchWebResult.class).putExtra("gcUrl",
								String.format(ScholarshipWebInterfaces.URL_ISBN_WEB, isbn))
						: new Intent(ISBNInputActivity.this, ISBNSearchBookListActivity.class).putExtra("ISBN", isbn)
								.putParcelableArrayListExtra("searchResults", books));
			}
		}.start();
	}
}

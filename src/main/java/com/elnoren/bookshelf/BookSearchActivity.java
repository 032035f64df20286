/*
 * Reads a keyword, fills it into the library's search URL template, and then either returns the
 * address to a caller that started this screen for a result or opens SearchOpdsResultActivity
 * itself with the library, keyword and address.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.ui.SearchOpdsResultActivity;

/** 在书源中搜索: 输入关键字, 得出书源的搜索地址; 不是为结果打开时直接打开搜索结果 */
public class BookSearchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		final OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
		final EditText etKeyword = (EditText) findViewById(R.id.etKeyword);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = etKeyword.getText().toString().trim();
				// Blank or whitespace-only input does nothing and the form stays open.
				if (keyword.length() == 0) {
					return;
				}
				// The template's {searchTerms} placeholder is first turned into %s, so both
				// placeholder styles end up the same; e.g. "...?q={searchTerms}" with keyword "a
				// b" becomes "...?q=a%20b".
				String searchPath = lib.getSearchUrl().replace("{searchTerms}", "%s").replace("%s", Uri.encode(keyword));
				if (getCallingActivity() != null) {
					setResult(RESULT_OK, new Intent().putExtra("searchPath", searchPath));
				} else {
					startActivity(new Intent(BookSearchActivity.this, SearchOpdsResultActivity.class).putExtra("lib", lib)
							.putExtra("keyWord", keyword).putExtra("searchPath", searchPath));
				}
				// Both branches finish, so the search form is never left on the back stack.
				finish();
			}
		});
	}
}

/*
 * Hosts a BookListFragment that shows either the search results for a library or a titled list of
 * books. Which mode applies depends on whether the "lib" extra is present. The intent's search
 * path, keyword and series id are passed to the fragment as arguments. The back button, system
 * back and a right fling all close the screen with the same slide-out-right transition.
 */
package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;

public class SearchOpdsResultActivity extends DefaultFragmentActivity
		implements View.OnClickListener {
	// ui
	private TextView tvTitle;
	private ImageView btnBack;

	private BookListFragment bookListFragment;
	private FragmentManager fm;
	private GestureDetector gestureDetector;
	/**
	 * The root layout hands its touches to gestureDetector so that the right fling is detected
	 * anywhere on the content.
	 */
	private GestureRelativeLayout subscriptionContentConter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store_search);
		injectView();
		setData();
	}

	private void injectView() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		gestureDetector = new GestureDetector(this,
				new MyGestureListener(SearchOpdsResultActivity.this) {
					@Override
					public void onFling2RightDetected() {
						SearchOpdsResultActivity.this.finish();
						SearchOpdsResultActivity.this.overridePendingTransition(R.anim.scale_in_left,
								R.anim.slide_out_right);
					}
				});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	}

	/**
	 * Search mode is on exactly when the "lib" extra is present. In that mode the title comes from
	 * the library; otherwise it comes from the "title" extra.
	 */
	private void setData() {
		OpdsLibraryInfo libInfo = getIntent().getParcelableExtra("lib");
		String keyWord = getIntent().getStringExtra("keyWord");
		// -1 marks an absent seriesId. Only values of 0 or more are passed on, so 0 is forwarded
		// and -1 is not.
		int seriesId=getIntent().getIntExtra("seriesId", -1);
		boolean search;
		if (libInfo != null) {
			search = true;
		} else {
			search = false;
		}
		if (search) {
			tvTitle.setText(libInfo.getTitle());
		} else {
			String booktitle=getIntent().getStringExtra("title");
			tvTitle.setText(booktitle);
		}

		fm = getSupportFragmentManager();
		bookListFragment = new BookListFragment();
		Bundle bundle = new Bundle();
		// searchPath is always put, even when the extra is missing, while keyWord and seriesId are
		// added only when they are present.
		bundle.putString("searchUrl", getIntent().getStringExtra("searchPath"));
		bundle.putBoolean("isSearch", search);
		if (keyWord != null) {
			bundle.putString("keyWord", keyWord);
		}
		if(seriesId>-1){
			bundle.putInt("seriesId", seriesId);
		}
		bookListFragment.setArguments(bundle);
		fm.beginTransaction().add(R.id.nFragContainer, bookListFragment)
				.commit();
	}

	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);
		}
	}

	/**
	 * Replaces the default back handling without calling super, so system back also uses the
	 * slide-out-right transition.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}

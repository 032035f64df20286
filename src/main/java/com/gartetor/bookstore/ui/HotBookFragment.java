/*
 * Fetches the hot-book lists each time the view is created and adds one titled, horizontally
 * scrolling row per list, each filled with book views. Clicks on a book or on a row's more button,
 * and the end of loading, are passed to the host Activity, which must implement HotBookListener.
 */
package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 书城的热门榜单: 每个榜单一行可横向滚动的图书, 带 "更多" */
public class HotBookFragment extends Fragment {
	public interface HotBookListener {
		void goDetail(BaseBookInfo baseBookInfo);

		void onOpenMore(HotBookInfo hotBookInfo);

		void onHotBookFinishLoad();
	}

	private LinearLayout llHotBooks;

	public static HotBookFragment newInstance() {
		return new HotBookFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hot_book, container, false);
		llHotBooks = (LinearLayout) view.findViewById(R.id.llHotBooks);
		new MyAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetUtil.getString(BookWebInterfaces.HOT_BOOK_URL);
			}

			@Override
			protected void onPostExecute(String json) {
				// getActivity() is null once the fragment is detached, so late results are
				// dropped; a host that does not implement HotBookListener throws
				// ClassCastException here.
				HotBookListener listener = (HotBookListener) getActivity();
				if (listener == null) {
					return;
				}
				try {
					// A null response becomes the string "null", which JSONObject rejects with
					// JSONException, so no rows are added.
					JSONArray lists = new JSONObject(String.valueOf(json)).getJSONArray("list");
					for (int i = 0; i < lists.length(); i++) {
						addHotList(inflater, lists.getJSONObject(i), listener);
					}
				} catch (JSONException e) {
				}
				// Runs even after a JSON error, and rows added before the error stay on screen.
				listener.onHotBookFinishLoad();
			}
		}.execute();
		return view;
	}

	private void addHotList(LayoutInflater inflater, JSONObject list, final HotBookListener listener)
			throws JSONException {
		// Inflated without attaching, so the row is added only at the end, after every book has
		// parsed; a bad book drops this row and, through the caught exception, every later list
		// too.
		TitleHorizonScrollView row = (TitleHorizonScrollView) inflater.inflate(R.layout.hot_book_list, llHotBooks, false);
		HotBookInfo hotBookInfo = new HotBookInfo();
		hotBookInfo.name = list.getString("name");
		hotBookInfo.cataId = list.getInt("cataId");
		row.setHotBookInfo(hotBookInfo);
		row.getTvTitle().setText(hotBookInfo.name);
		row.setListener(new TitleHorizonScrollView.HotBookMoreListener() {
			@Override
			public void onOpenMore(HotBookInfo info) {
				listener.onOpenMore(info);
			}
		});
		JSONArray books = list.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			addBookView(inflater, row.getLlcontainer(), BookListFragment.toBook(books.getJSONObject(i)),
					new NewBookView.OnBookViewClickListener() {
						@Override
						public void goDetail(BaseBookInfo bookInfo) {
							listener.goDetail(bookInfo);
						}
					});
		}
		llHotBooks.addView(row);
	}

	/** 在 parent 中加一本书的封面和书名 */
	static void addBookView(LayoutInflater inflater, ViewGroup parent, BaseBookInfo book,
			NewBookView.OnBookViewClickListener listener) {
		NewBookView bookView = (NewBookView) inflater.inflate(R.layout.new_book_view, parent, false);
		bookView.setBookInfo(book);
		bookView.getCoverView().setContentDescription(book.getTitle());
		BookListFragment.showCover(bookView.getCoverView(), book);
		bookView.setOnBookViewClickListener(listener);
		parent.addView(bookView);
	}
}

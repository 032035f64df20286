/*
 * Builds a row of recommended book covers. A background task fetches the recommend JSON, and when
 * it returns, each item of its "list" array becomes a book view inside llCovers. The hosting
 * activity must implement OnRecomentListener. It receives cover clicks and one OnLoadOver call
 * once parsing ends, whether parsing succeeded or not.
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
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 书城的推荐图书: 一排封面 */
public class RecommentBookFragment extends Fragment {
	public interface OnRecomentListener {
		void OnCoverItemClick(BaseBookInfo baseBookInfo);

		void OnLoadOver();
	}

	public static RecommentBookFragment newInstance() {
		return new RecommentBookFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend_book, container, false);
		final LinearLayout llCovers = (LinearLayout) view.findViewById(R.id.llCovers);
		new MyAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetUtil.getString(BookWebInterfaces.RECOMMEND_BOOK_URL);
			}

			@Override
			protected void onPostExecute(String json) {
				// The cast throws ClassCastException if the activity lacks the interface. Null
				// means the fragment is detached, and then nothing is added or reported.
				final OnRecomentListener listener = (OnRecomentListener) getActivity();
				if (listener == null) {
					return;
				}
				try {
					// A null response becomes the text "null", which does not parse as an object
					// and lands in the catch.
					JSONArray books = new JSONObject(String.valueOf(json)).getJSONArray("list");
					for (int i = 0; i < books.length(); i++) {
						HotBookFragment.addBookView(inflater, llCovers, BookListFragment.toBook(books.getJSONObject(i)),
								new NewBookView.OnBookViewClickListener() {
									@Override
									public void goDetail(BaseBookInfo bookInfo) {
										listener.OnCoverItemClick(bookInfo);
									}
								});
					}
				} catch (JSONException e) {
				}
				// Runs after a parse error too; covers added before the bad item stay.
				listener.OnLoadOver();
			}
		}.execute();
		return view;
	}
}

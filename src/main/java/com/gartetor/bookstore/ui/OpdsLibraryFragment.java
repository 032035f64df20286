/*
 * Fetches the store's OPDS library list, saves each library through SqliteLibraryDao and shows it
 * as a clickable row. A click opens BookStoreCategoryActivity when the library has a positive
 * bookType, and OpdsSiteActivity otherwise. canGoBack always answers false and onBackPressed does
 * nothing.
 */
package com.gartetor.bookstore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城的 OPDS 书源: 记入书源库后列出; 书源有 bookType 时打开其分类, 否则打开书源目录.
 */
public class OpdsLibraryFragment extends Fragment {
	public interface OnShowpbWaitListener {
		void show(boolean show, String msg);
	}

	public static OpdsLibraryFragment newInstance() {
		return new OpdsLibraryFragment();
	}

	public boolean canGoBack() {
		return false;
	}

	public void onBackPressed() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opds_library, container, false);
		final LinearLayout llLibraries = (LinearLayout) view.findViewById(R.id.llLibraries);
		new MyAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetUtil.getString(BookWebInterfaces.OPDS_LIBRARY_URL);
			}

			@Override
			protected void onPostExecute(String json) {
				// Skips everything when the fragment is detached or the fetch returned null.
				if (getActivity() == null || json == null) {
					return;
				}
				SqliteLibraryDao libraryDao = new SqliteLibraryDao(getActivity());
				try {
					JSONArray libraries = new JSONObject(json).getJSONArray("list");
					for (int i = 0; i < libraries.length(); i++) {
						JSONObject item = libraries.getJSONObject(i);
						OpdsLibraryInfo library = new OpdsLibraryInfo(item.getString("title"), item.optString("summary"),
								item.getString("mainUrl"), item.optString("uuid"), item.optString("searchUrl", null), i + 1);
						// Saved before the row is shown, so two entries with the same mainUrl
						// share one database row but still get two rows on screen.
						libraryDao.update(library);
						// optInt gives 0 when bookType is absent, which sends clicks to
						// OpdsSiteActivity.
						addLibrary(inflater, llLibraries, library, item.optInt("bookType"));
					}
				} catch (JSONException e) {
				} finally {
					// Closed even after a JSON error; libraries handled before the error stay
					// saved and shown.
					libraryDao.close();
				}
			}
		}.execute();
		return view;
	}

	private void addLibrary(LayoutInflater inflater, ViewGroup parent, final OpdsLibraryInfo library, final int bookType) {
		View row = inflater.inflate(R.layout.opds_library_item, parent, false);
		((TextView) row.findViewById(R.id.tvLibraryTitle)).setText(library.getTitle());
		((TextView) row.findViewById(R.id.tvLibrarySummary)).setText(library.getSummary());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (bookType > 0) {
					intent = new Intent(getActivity(), BookStoreCategoryActivity.class).putExtra("lib", library)
							.putExtra("bookType", bookType);
				} else {
					intent = new Intent(getActivity(), OpdsSiteActivity.class).putExtra("library", library);
				}
				startActivity(intent);
				// Called right after startActivity, so the slide animation applies to that
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		});
		parent.addView(row);
	}
}

/*
 * Shows a paged list of books and fetches the next page when the user scrolls to its end. Each
 * page is fetched off the main thread, either from a store JSON list or from an OPDS feed. The
 * loader appends the page to books and updates the cursor fields page and nextUrl, which onScroll
 * reads to decide whether another fetch is due. The loading flag stops a second fetch from
 * starting while one is running, and a click on a row opens that book's detail screen.
 */
package com.gartetor.bookstore.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;
import com.gartetor.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图书列表: 从 "searchUrl" 一页一页地读, 滚到底时读下一页; 点一本书打开详情.
 * "isSearch" 时 searchUrl 是书源的 OPDS 搜索结果, 否则是书城的列表 (参数 keyWord, id 为 "seriesId").
 */
public class BookListFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private final List<BookInfo> books = new ArrayList<BookInfo>();
	private ArrayAdapter<BookInfo> adapter;
	private TextView tvEmpty;
	private View pbWait;
	private View rlWaitMore;
	/**
	 * For the store, the address up to "page=", with the page number appended on each fetch; for a
	 * search, the full address of the next OPDS page. It becomes null once the last page has been
	 * read.
	 */
	private String nextUrl;
	/**
	 * Number of the last page read. It stays 0 until the first page arrives, which keeps the
	 * footer spinner and scroll paging off during the first load.
	 */
	private int page;
	/**
	 * True while a fetch runs, so scrolling does not start a second one.
	 */
	private boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_list_fragment, container, false);
		ListView lvBooks = (ListView) view.findViewById(R.id.lvBooks);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		pbWait = view.findViewById(R.id.pbWait);
		View footer = inflater.inflate(R.layout.listview_footer_more, lvBooks, false);
		rlWaitMore = footer.findViewById(R.id.rlWaitMore);
		// The footer shows only the waiting row; paging is driven by scrolling, so the "more"
		// button is hidden.
		footer.findViewById(R.id.btnMore).setVisibility(View.GONE);
		// Added as not selectable, so a tap on it never reaches onItemClick, whose position
		// indexes books.
		lvBooks.addFooterView(footer, null, false);
		adapter = new ArrayAdapter<BookInfo>(getActivity(), R.layout.book_list_item, books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.book_list_item, parent, false);
				BookInfo book = getItem(position);
				((TextView) row.findViewById(R.id.tvTitle)).setText(book.getTitle());
				((TextView) row.findViewById(R.id.tvAuthor)).setText(book.getAuthor());
				showCover((ImageView) row.findViewById(R.id.ivCover), book);
				return row;
			}
		};
		lvBooks.setAdapter(adapter);
		lvBooks.setOnScrollListener(this);
		lvBooks.setOnItemClickListener(this);
		nextUrl = firstPageUrl();
		loadNextPage();
		return view;
	}

	private String firstPageUrl() {
		Bundle args = getArguments();
		String url = args.getString("searchUrl");
		if (args.getBoolean("isSearch")) {
			return url;
		}
		url += url.contains("?") ? "&" : "?";
		if (args.getString("keyWord") != null) {
			url += "keyWord=" + args.getString("keyWord") + "&";
		}
		if (args.containsKey("seriesId")) {
			url += "id=" + args.getInt("seriesId") + "&";
		}
		return url + "page=";
	}

	private void loadNextPage() {
		final boolean search = getArguments().getBoolean("isSearch");
		// Store pages are numbered from 1, so the first fetch asks for page 1 and each later fetch
		// asks for the page after the last one read.
		final String url = search ? nextUrl : nextUrl + (page + 1);
		loading = true;
		// The first load is shown by pbWait; the footer spinner appears only for later pages.
		rlWaitMore.setVisibility(page > 0 ? View.VISIBLE : View.GONE);
		new MyAsyncTask<Void, Void, List<BookInfo>>() {
			@Override
			protected List<BookInfo> doInBackground(Void... params) {
				return search ? loadOpds(url) : loadStore(url);
			}

			@Override
			protected void onPostExecute(List<BookInfo> result) {
				// Null when the fragment has left its activity in the meantime; its views must not
				// be touched then.
				if (getActivity() == null) {
					return;
				}
				loading = false;
				pbWait.setVisibility(View.GONE);
				rlWaitMore.setVisibility(View.GONE);
				if (result != null) {
					books.addAll(result);
					adapter.notifyDataSetChanged();
				}
				// The text appears only when nothing has been listed: a null result means the
				// fetch failed, and an empty one means there were no books.
				if (books.isEmpty()) {
					tvEmpty.setText(result == null ? R.string.load_books_failed : R.string.no_books_found);
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/** 书城列表的一页; 还有下一页时 nextUrl 不为 null */
	private List<BookInfo> loadStore(String url) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		}
		try {
			JSONObject answer = new JSONObject(json);
			// Expects "list", "page" and "totalPage"; a missing key throws JSONException and the
			// page counts as failed.
			JSONArray list = answer.getJSONArray("list");
			List<BookInfo> page = new ArrayList<BookInfo>();
			for (int i = 0; i < list.length(); i++) {
				BaseBookInfo book = toBook(list.getJSONObject(i));
				// Items that toBook returns as something other than a BookInfo, such as series,
				// are left out of this list.
				if (book instanceof BookInfo) {
					page.add((BookInfo) book);
				}
			}
			// Example: page 3 of totalPage 3 sets nextUrl to null and paging stops; page 2 of 3
			// keeps the base address for page 3.
			this.page = answer.getInt("page");
			if (this.page >= answer.getInt("totalPage")) {
				nextUrl = null;
			}
			return page;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 书源搜索结果的一页 (OPDS) */
	private List<BookInfo> loadOpds(String url) {
		IReaderEx reader = new IReaderEx();
		List<Map<String, Entry>> entries = reader.load(url);
		if (entries == null) {
			return null;
		}
		List<BookInfo> page = new ArrayList<BookInfo>();
		for (Map<String, Entry> map : entries) {
			// Maps without a DATA entry are skipped.
			Entry entry = map.get(IReaderEx.DATA);
			if (entry != null) {
				BookInfo book = new BookInfo();
				book.setTitle(entry.getTitle());
				book.setAuthor(entry.getAutorname());
				book.setSummary(entry.getContent());
				book.setPublisher(entry.getPublisher());
				book.setIssued(entry.getIssued());
				book.setBookPath(entry.getLink().getLinkhref());
				book.setSsnum(String.valueOf(Md5Util.buildSsidByUrl(book.getBookPath())));
				book.setBookCover(entry.getBookcover() == null ? null : entry.getBookcover().getLinkhref());
				page.add(book);
			}
		}
		// OPDS pages are counted only to turn scroll paging on after the first load; the next
		// address comes from the feed's next link.
		this.page++;
		nextUrl = reader.getNextpage() == null ? null : reader.getNextpage().getLinkhref();
		return page;
	}

	/** 书城数据中的一本书, 或一个系列 (有 seriesId) */
	static BaseBookInfo toBook(JSONObject item) {
		if (item.has("seriesId")) {
			SeriesBookInfo series = new SeriesBookInfo();
			series.id = item.optInt("seriesId");
			series.setTitle(item.optString("title"));
			series.setBookCover(item.optString("coverUrl"));
			series.description = item.optString("description");
			return series;
		}
		BookInfo book = BookInfo.getObjectByJson(item.toString());
		// A missing publisher gives null rather than an empty string.
		book.setPublisher(item.optString("publisher", null));
		return book;
	}

	/** 封面: 本地已存的, 否则下载并存下 */
	static void showCover(final ImageView view, BaseBookInfo book) {
		// The local file path is built from the cover address, so a downloaded cover is looked for
		// here the next time.
		final String path = ResourcePathGenerator.getLocalOpdsCoverPath(
				String.valueOf(Md5Util.buildSsidByUrl(book.getBookCover())));
		Bitmap cover = SSImageLoader.getInstance().loadLocalImageSync(path);
		// Set even when null, so a recycled row drops the previous book's cover at once.
		view.setImageBitmap(cover);
		// The tag marks which cover the view wants now. The callback checks it before showing a
		// late download, in case the row has since been reused for another book.
		view.setTag(path);
		// Only http(s) addresses are downloaded; the result is saved as PNG at path so later
		// showings read it locally.
		if (cover == null && book.getBookCover() != null && book.getBookCover().startsWith("http")) {
			SSImageLoader.getInstance().loadImage(book.getBookCover(), new SimpleOnLoadingListener() {
				@Override
				public void onComplete(String imageUri, View v, Bitmap loadedImage) {
					Utils.savePNG(loadedImage, path);
					if (path.equals(view.getTag())) {
						view.setImageBitmap(loadedImage);
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
		intent.putExtra("type", getArguments().getBoolean("isSearch") ? OpdsBookDetailActivity.FROM_RSS_CONTENT_CENTER_OPDS
				: OpdsBookDetailActivity.FROM_BOOK_STORE);
		intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, books.get(position));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 10 books plus the footer make 11 items; with rows 5 to 10 visible, 5 + 6 >= 11
		// starts the next page.
		if (!loading && nextUrl != null && page > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

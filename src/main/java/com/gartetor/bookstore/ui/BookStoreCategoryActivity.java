/*
 * Shows the categories of the OPDS library passed in the "lib" extra and opens a category's book
 * list when one is tapped. onCreate binds the views, wires the listeners (including a right fling
 * that closes the screen) and then starts loading from the library's main URL. An
 * EpubLibCategoryLoadTask streams each category back as a progress item, and the item is appended
 * to a list that the adapter shares, so rows appear while loading goes on. A load that is still
 * running is cancelled before a new one starts and when the screen is destroyed.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.bookstore.logic.EpubLibCategoryLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BookStoreCategoryActivity extends DefaultFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds this activity; it is used for toasts, network checks, starting activities and getting
	 * the adapter's inflater.
	 */
	private Context mContext = this;

	/**
	 * The adapter keeps this same list instance and the task callbacks change it in place, so it
	 * must not be reassigned after initDate or the adapter would keep showing the old list.
	 */
	private List<RssCataInfo> cataList;

	private ImageView btnBack;
	private ImageView btnSearch;
	private TextView tvTitle;
	private ListView cateListView;
	private CategoryAdapter categoryAdapter;
	private View pbContentWait;

	/**
	 * Kept so that an unfinished load can be cancelled by getNavList or onDestroy.
	 */
	private EpubLibCategoryLoadTask epubLibCategoryLoadTask;

	private GestureDetector gestureDetector;
	/**
	 * The root layout hands its touches to gestureDetector, which is how the right fling reaches
	 * the listener.
	 */
	private GestureRelativeLayout subscriptionContentConter;
	/**
	 * Stays null when the intent has no "lib" extra; then nothing loads and the search button does
	 * nothing.
	 */
	private OpdsLibraryInfo libraryInfo;

	/**
	 * The order matters: initListener and initDate use the views that injectView looks up, and
	 * initDate must run last because it starts the load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_source_category);
		injectView();
		initListener();
		initDate();
	}

	private void injectView() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		findViewById(R.id.tvSearch).setVisibility(View.VISIBLE);
		cateListView = (ListView) findViewById(R.id.categoryListView);
		pbContentWait = findViewById(R.id.pbContentWait);
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		cateListView.setOnItemClickListener(this);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		gestureDetector = new GestureDetector(this,
				new MyGestureListener(BookStoreCategoryActivity.this) {
					@Override
					public void onFling2RightDetected() {
						BookStoreCategoryActivity.this.finish();
						BookStoreCategoryActivity.this.overridePendingTransition(R.anim.scale_in_left,
								R.anim.slide_out_right);
					}
				});
		subscriptionContentConter.setGestureDetector(gestureDetector);

	}

	/**
	 * The empty list and the adapter are attached before the extra is read, so the list view has
	 * an adapter even when no library was passed.
	 */
	private void initDate() {
		cataList = new ArrayList<RssCataInfo>();
		categoryAdapter = new CategoryAdapter(cataList);
		cateListView.setAdapter(categoryAdapter);

		libraryInfo = getIntent().getParcelableExtra("lib");
		if (libraryInfo != null) {
			tvTitle.setText(libraryInfo.getTitle());
			getNavList(libraryInfo.getMainUrl());
		}
	}

	/**
	 * Only one load runs at a time. The callbacks clear the list and show the spinner, append and
	 * redraw for each category as it arrives, then redraw once more and hide the spinner. The
	 * task's result object is ignored, and success is judged only by how many categories arrived.
	 */
	private void getNavList(String categoryUrl) {
		if (epubLibCategoryLoadTask != null
				&& !epubLibCategoryLoadTask.isFinished()) {
			epubLibCategoryLoadTask.cancel(true);
		}
		epubLibCategoryLoadTask = new EpubLibCategoryLoadTask(
				new AsyncTaskListenerImpl() {
					@Override
					public void onPreExecute() {
						cataList.clear();
						pbContentWait.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPostExecute(Object result) {
						categoryAdapter.notifyDataSetChanged();
						// For example, if the task finishes without sending any progress items,
						// the list is empty and a failure toast appears.
						if (cataList.size() <= 0) {
							ToastManager.showTextToast(mContext, "数据加载失败");
						}
						pbContentWait.setVisibility(View.GONE);
					}

					@Override
					public void onUpdateProgress(Object progress) {
						// Each progress object must be an RssCataInfo, or this cast throws.
						RssCataInfo cataInfo = (RssCataInfo) progress;
						cataList.add(cataInfo);
						categoryAdapter.notifyDataSetChanged();
					}

				});
		epubLibCategoryLoadTask.execute(categoryUrl);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnSearch) {
			if (libraryInfo != null) {
				Intent intent = new Intent();
				intent.putExtra("lib", libraryInfo);
				// The library travels in the same "lib" extra that this screen itself was started
				// with.
				BookShelfManager.getInstance().searchBook(mContext, intent, -1);
			}
		}
	}

	/**
	 * Every way of closing this screen goes through here, so the back button and a fling both get
	 * the slide-out-right transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	/**
	 * Stops a load that is still running once the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (epubLibCategoryLoadTask != null
				&& !epubLibCategoryLoadTask.isFinished()) {
			epubLibCategoryLoadTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a network, only a message is shown and nothing is opened.
		if (!NetUtil.checkNetwork(mContext)) {
			ToastManager.showNoNetWorkMessage(mContext);
			return;
		} else {
			// Indexing into cataList matches what the adapter displays, because the two share one
			// list.
			RssCataInfo cataInfo = cataList.get(position);
			if (cataInfo != null) {
				Intent intent=new Intent(mContext,BookCateDetailInfoActivity.class); 
				intent.putExtra("cataName", cataInfo.getCataName());
				// The bookType comes from this screen's own intent and defaults to 1 when it is
				// absent.
				int bookType=getIntent().getIntExtra("bookType", 1);
				intent.putExtra("bookType",bookType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
			}
		}
	}

	class CategoryAdapter extends BaseAdapter {
		private List<RssCataInfo> cataList;
		private LayoutInflater mInflater;

		public CategoryAdapter(List<RssCataInfo> cataList) {
			super();
			this.cataList = cataList;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return cataList.size();
		}

		public Object getItem(int position) {
			return cataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is inflated once and its TextView is cached in a CateView tag, so recycled rows
		 * only need their text set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CateView cateView = null;
			if (convertView == null) {
				cateView = new CateView();
				convertView = mInflater.inflate(
						R.layout.opds_search_book_list_item, null);
				cateView.tvTile = (TextView) convertView
						.findViewById(R.id.tvRssCataItemName);
				convertView.setTag(cateView);
			} else {
				cateView = (CateView) convertView.getTag();
			}

			RssCataInfo cataInfo = cataList.get(position);
			if (cataInfo != null) {
				cateView.tvTile.setVisibility(View.VISIBLE);
				cateView.tvTile.setText(cataInfo.getCataName());
			}

			return convertView;
		}

		class CateView {
			public TextView tvTile;
		}
	}
}

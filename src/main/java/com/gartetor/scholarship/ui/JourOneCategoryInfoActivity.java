/*
 * Shows one journal's header details and a paged list of its articles, fetched from a web service
 * on a background thread. onCreate reads the journal record and a language flag from the intent,
 * fills the header, then starts the first page load. GetCatalogDataThread builds the page URL,
 * parses the results into a new list and posts it to JourOneCategoryInfotHandler, which merges it
 * into dataList on the main thread and refreshes the adapter. Scrolling to the bottom posts
 * MORE_DATA, which asks for the next page until dataList holds hitCount rows. A right fling or the
 * back key closes the screen with a slide animation.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class JourOneCategoryInfoActivity extends DefaultActivity implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvTitle;
	private ListView lvContent;
	private View pbWait;
	private View headerView;
	private View footerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	private SearchResultsAdapter adapter;
	private JourCategoryInfo jourCateInfo;
	private JourOneCategoryInfotHandler handler;
	private ArrayList<Map<String, Object>> dataList;
	private RelativeLayout  view1;
	/**
	 * Passed to the adapter so that rows use the journal-category display type.
	 */
	private int TYPE_JOURNAL_CATEGORY = 8;
	private SSImageLoader mImageLoader;

	private TextView jcName;
	private TextView jcIssn;
	private TextView jcPublishDate;
	private ImageView jourCover;
	private Button jcButton;
	private String magid;
	private String title;
	private String coverUrl;
	
	private TextView jcqihao;
	/**
	 * Set when a bottom-of-list load is triggered and cleared only when MORE_DATA_READY arrives,
	 * so repeated onScroll calls start at most one page request at a time.
	 */
	private boolean isLoadingMore = false;

	/**
	 * One-based page number placed in the request URL; it is raised before each further page is
	 * fetched.
	 */
	private int currentPage = 1;

	private GestureDetector gestureDetector;

	private GestureRelativeLayout grlContainer;
	/**
	 * Total number of matches reported by the last parse. It is written on the worker thread and
	 * compared with the size of dataList to decide whether more pages remain.
	 */
	public int hitCount = 0;
	private boolean language_chinese = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.channel_category);

		mImageLoader = SSImageLoader.getInstance();

		injectViews();

		// The handler is created on the main thread, so its messages run there and may update
		// views.
		handler = new JourOneCategoryInfotHandler();

		dataList = new ArrayList<Map<String, Object>>();

		jourCateInfo = new JourCategoryInfo();

		adapter = new SearchResultsAdapter(this, dataList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL_CATEGORY);
		lvContent.setAdapter(adapter);

		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		jcButton.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(JourOneCategoryInfoActivity.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);

		// Replaces the empty record made above; view2Data reads its fields straight away, so this
		// extra must be present.
		jourCateInfo = getIntent().getParcelableExtra("jourCateInfo");
		language_chinese = getIntent().getBooleanExtra(
				"language_chinese", true);

		view2Data(jourCateInfo);
		
		// false asks for a fresh load, which clears dataList and shows the progress view before
		// the fetch.
		startCatalogData(false);
		

	}

	/**
	 * Fills the header from the journal record and sets the cover. A cover already cached at the
	 * path derived from magid is decoded synchronously. Otherwise the image is downloaded from
	 * coverUrl and, on success, shown and saved as PNG to that same path, so the next visit finds
	 * the file. With an empty magid, no cover is loaded.
	 */
	private void view2Data(JourCategoryInfo jourCateInfo) {

		magid = jourCateInfo.getMagid();
		title = jourCateInfo.getMagname();
		tvTitle.setText(title);
		jcName.setText("刊名：" + title);
		jcIssn.setText("ISSN：" + jourCateInfo.getIssn());
		jcPublishDate.setText("出版周期：" + jourCateInfo.getPeriod());
		coverUrl = jourCateInfo.getImgLink();

		if (!StringUtil.isEmpty(magid)) {
			Bitmap bitmap = null;
			final String path = ResourcePathGenerator
					.getLocalResourceCoverPath(magid);
			if (!TextUtils.isBlank(path)) {
				File bmpFile = new File(path);
				if (bmpFile.exists()) {
					bitmap = mImageLoader
							.loadImageSync(Uri.fromFile(bmpFile).toString());
				}
			}
			if (bitmap != null) {
				jourCover.setImageBitmap(bitmap);
			} else {
				mImageLoader.loadImage(coverUrl, new OnLoadingListener() {

					@Override
					public void onStarted(String imageUri, View view) {

					}

					@Override
					public void onFailed(String imageUri, View view,
							LoadingException loadingException) {

					}

					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							jourCover.setImageBitmap(loadedImage);
							Utils.savePNG(loadedImage, path, 100);
						}

					}

					@Override
					public void onCancelled(String imageUri, View view) {

					}
				});
			}
		}

	}

	/**
	 * The header holds the journal details and the issue label. The footer holds the load-more
	 * spinner and button, which both start hidden.
	 */
	public void injectViews() {
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.jour_content_head, null);

		jcName = (TextView) headerView.findViewById(R.id.jcName);
		jcIssn = (TextView) headerView.findViewById(R.id.jcIssn);
		jcPublishDate = (TextView) headerView.findViewById(R.id.jcPublishDate);
		jourCover = (ImageView) headerView.findViewById(R.id.jourCover);
		jcButton = (Button) headerView.findViewById(R.id.jcButton);

		jcqihao = (TextView) headerView.findViewById(R.id.jcqihao);
		view1 = (RelativeLayout) headerView
				.findViewById(R.id.view1);
		// Added before onCreate sets the adapter. The header takes list position 0, which
		// onItemClick skips.
		lvContent.addHeaderView(headerView);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	public void startCatalogData(boolean more) {
		new GetCatalogDataThread(more).start();
	}

	class GetCatalogDataThread extends Thread {

		private boolean more;

		public GetCatalogDataThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {
			// The reset is posted before the network call, so the spinner appears and old rows are
			// cleared while the fetch runs.
			if (!more) {
				handler.obtainMessage(JourOneCategoryInfotHandler.DATA_RESET)
						.sendToTarget();
			}

			String url = null;
			// Chinese journals use a URL that also carries the school id; the foreign variant
			// takes only magid and page.
			if (language_chinese) {
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_INFO,
						magid, currentPage, ScholarshipManager.getInstance().getSchoolId());
			} else {
				url = String
						.format(ScholarshipWebInterfaces.URL_JOURNAL_INFO_FOREIGN,
								magid, currentPage);
			}

			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			// The parse fills list and returns the total hit count; the handler empties list after
			// merging it.
			hitCount = JsonParser.getSearchResultJourList(url, list);
			if (more) {
				handler.obtainMessage(
						JourOneCategoryInfotHandler.MORE_DATA_READY, list)
						.sendToTarget();
			} else {
				handler.obtainMessage(JourOneCategoryInfotHandler.DATA_READY,
						list).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jcButton) {
			Intent intent = new Intent(this, JourYearActivity.class);
			intent.putExtra("magid", magid);
			intent.putExtra("title", title);
			intent.putExtra("language_chinese", language_chinese);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With both header and footer present, they count as items, so more than 2 means at least
		// one article row. Example: a header, 10 rows and a footer give 12; with first 5 and 7
		// visible, 5 + 7 = 12, so the bottom has been reached.
		if (totalItemCount > 2
				&& totalItemCount == firstVisibleItem + visibleItemCount) {
			if (!isLoadingMore) {
				isLoadingMore = true;
				footerView.setVisibility(View.VISIBLE);
				rlWaitMore.setVisibility(View.VISIBLE);
				lvContent.setFooterDividersEnabled(true);
				handler.obtainMessage(JourOneCategoryInfotHandler.MORE_DATA)
						.sendToTarget();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the header view
		if (position == 0 || dataList == null || position > dataList.size()) {
			return;
		}
		SearchResultInfo searchResultInfo = (SearchResultInfo) dataList
				.get(position - 1).get("resultInfo");
		// The result's raw source string is passed along with the parsed record for the detail
		// screen.
		String jsonString = searchResultInfo.getFrom();
		Intent intent = new Intent(this, JournalDetailActivity.class);
		intent.putExtra("searchResultInfo", searchResultInfo);

		intent.putExtra("jsonString", jsonString);

		intent.putExtra(JournalDetailActivity.LANGUAGE_CHINESE,
				language_chinese);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Applies the load thread's results on the main thread. DATA_RESET and DATA_READY belong to a
	 * fresh load, MORE_DATA asks for the next page, and MORE_DATA_READY appends that page.
	 */
	class JourOneCategoryInfotHandler extends Handler {
		public static final int DATA_RESET = 1;
		public static final int DATA_READY = 2;
		public static final int MORE_DATA = 3;
		public static final int MORE_DATA_READY = 4;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				dataList.clear();
				break;
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				addData((ArrayList<Map<String, Object>>) msg.obj);

			// The first result supplies the issue label as year, a dot, then issue number; year
			// 2015 and issue 3 give "2015.3" before the suffix.
			if (dataList.size() > 0) {
				view1.setVisibility(View.VISIBLE);
				SearchResultInfo searchResultInfo = (SearchResultInfo) dataList
						.get(0).get("resultInfo");
				jcqihao.setText(searchResultInfo.getYear() + "."
						+ searchResultInfo.getQiHao() + "   刊内文章");
			} 

				adapter.notifyDataSetChanged();
				// A fresh load with no hits shows a no-resource toast.
				if (JourOneCategoryInfoActivity.this.hitCount == 0) {
					ToastManager.showTextToast(JourOneCategoryInfoActivity.this, R.string.no_resource);
				}
				break;
			case MORE_DATA:
				// A fetch starts only while fewer rows are loaded than the total. For example,
				// with 20 of 35 loaded, currentPage moves on by one and a non-reset load starts.
				if (dataList.size() < hitCount) {
					currentPage++;
					startCatalogData(true);
				}
				break;
			case MORE_DATA_READY:
				addData((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;
			}
		}

		/**
		 * Moves the new rows into dataList and empties the passed list. Once the loaded rows reach
		 * hitCount, for example 35 of 35, the footer is removed because nothing remains to load.
		 */
		private void addData(ArrayList<Map<String, Object>> list) {
			if (list.size() > 0) {
				dataList.addAll(list);
				list.clear();
			}
			rlWaitMore.setVisibility(View.GONE);
			if (hitCount <= dataList.size()) {
				lvContent.removeFooterView(footerView);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with the reverse slide animation before the default back handling runs.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

}

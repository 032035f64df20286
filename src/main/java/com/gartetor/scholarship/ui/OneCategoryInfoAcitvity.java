/*
 * Base page for one journal or newspaper: a header with its details and a button for subclass
 * actions, above a paged article list. startCatalogData fetches a page on a worker thread through
 * the subclass's getCategoryData, and the handler appends it on the UI thread. Scrolling to the
 * bottom raises currentPage and fetches again until the loaded rows reach hitCount.
 * transmitDocument runs the transfer steps and reports the server's message through the same
 * handler as a dialog.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.Map;

/** 一种刊物的页面: 刊物信息头, 分页的文章列表 (到底时载入下一页), 文献传递 */
public abstract class OneCategoryInfoAcitvity extends DefaultActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private static final int DATA_READY = 1;
	private static final int TRANSMITTED = 2;

	protected TextView tvTitle, jcName, jcIssn, jcPublishDate;
	protected ImageView jourCover;
	protected NPCategoryInfo npCategoryInfo;
	protected String searchUrl;
	/**
	 * Total results as set by getCategoryData. It is compared with the loaded row count to decide
	 * whether more pages remain.
	 */
	protected int hitCount;
	/**
	 * Page that getCategoryData fetches next; onScroll raises it before each further fetch.
	 */
	protected int currentPage = 1;
	protected ProgressDialog progressDlg;

	private final ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SearchResultsAdapter adapter;
	/**
	 * Starts true so scrolling cannot fetch before the first page arrives. It stays true while a
	 * fetch is running and once every row is loaded.
	 */
	private boolean isLoadingMore = true;
	/**
	 * Index into dataList of the last tapped row, with the header offset already removed.
	 */
	private int position;

	/**
	 * Created with the activity on the UI thread, so list and dialog updates posted from worker
	 * threads run there. Any message other than DATA_READY is treated as a transfer reply.
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DATA_READY) {
				findViewById(R.id.pbWait).setVisibility(View.GONE);
				dataList.addAll((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				// A zero total shows a toast; the list stays empty.
				if (hitCount == 0) {
					ToastManager.showTextToast(OneCategoryInfoAcitvity.this, R.string.no_resource);
				}
				// Example: with hitCount 45, a first page of 20 rows leaves 20 < 45, so scrolling
				// may load page 2. Once 45 rows are in, 45 >= 45 stops further loading.
				isLoadingMore = dataList.size() >= hitCount;
			} else {
				progressDlg.dismiss();
				new CustomerDialog(OneCategoryInfoAcitvity.this).setMessage((String) msg.obj)
						.setPositiveButton(R.string.ok_button, null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// This header sits at list position 0, so every article row is one position further down.
		View header = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
		jcName = (TextView) header.findViewById(R.id.jcName);
		jcIssn = (TextView) header.findViewById(R.id.jcIssn);
		jcPublishDate = (TextView) header.findViewById(R.id.jcPublishDate);
		jourCover = (ImageView) header.findViewById(R.id.jourCover);
		header.findViewById(R.id.jcButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMore();
			}
		});
		ListView lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.addHeaderView(header);
		adapter = new SearchResultsAdapter(this, dataList, R.layout.search_results_journal_list_item);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(true);
	}

	protected abstract void view2Data();

	/** 在后台线程中取得第 currentPage 页, 设定 searchUrl 与 hitCount */
	protected abstract void getCategoryData(ArrayList<Map<String, Object>> list);

	protected abstract void onClickMore();

	protected abstract void OnItemClickToTransition(SearchResultInfo searchResultInfo);

	/**
	 * Each call starts its own thread. The flag in onScroll keeps a second page request from
	 * starting while one is running.
	 */
	protected void startCatalogData(boolean more) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				getCategoryData(list);
				handler.obtainMessage(DATA_READY, list).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and positions past the data are ignored. Example: a tap on
		// position 3 opens dataList item 2.
		if (position > 0 && position <= dataList.size()) {
			this.position = position - 1;
			OnItemClickToTransition((SearchResultInfo) dataList.get(position - 1).get("resultInfo"));
		}
	}

	protected int getPosition() {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last item is visible when first plus visible equals the total, and the total counts
		// the header. The flag is set first, so repeated scroll callbacks start only one fetch.
		if (!isLoadingMore && firstVisibleItem + visibleItemCount == totalItemCount) {
			isLoadingMore = true;
			currentPage++;
			startCatalogData(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 文献传递 (后台线程): 首次先补填邮箱并取得传递地址 (pageUrl 为该项单独的列表) */
	protected void transmitDocument(String transferUrl, String email, String pageUrl) {
		// With no transfer address yet, the email is completed first when none is stored. A reply
		// code of 0 is reported and ends the transfer; any other code continues to look up the
		// address.
		if (StringUtil.isEmpty(transferUrl)) {
			if (StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail())) {
				DocumentTransferInfo info = ScholarshipManager.getInstance().completeEmail(email);
				if (info.getCode() == 0) {
					handler.obtainMessage(TRANSMITTED, info.getMsg()).sendToTarget();
					return;
				}
			}
			// The address is the firsturl of the first item in the pageUrl list. A failed lookup
			// is reported as no resource found.
			transferUrl = JsonParser.getFirstUrl(pageUrl, true);
			if (StringUtil.isEmpty(transferUrl)) {
				handler.obtainMessage(TRANSMITTED, "抱歉，没有找到相关资源").sendToTarget();
				return;
			}
		}
		// An address without the request base is rebuilt as the base plus everything after its
		// first "&". Example: "x?a=1&b=2" becomes base + "b=2"; without any "&" the whole address
		// is appended.
		if (!transferUrl.contains(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL)) {
			transferUrl = ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL
					+ transferUrl.substring(transferUrl.indexOf("&") + 1);
		}
		// A failed request still gives a message here, from the -1 reply that documentTransfer
		// builds.
		handler.obtainMessage(TRANSMITTED, JsonParser.documentTransfer(transferUrl).getMsg()).sendToTarget();
	}
}

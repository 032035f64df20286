/*
 * Runs a paged video search or category listing and shows the results in a list with two header
 * rows and a load-more footer. startsearch builds a base URL from either the category id or the
 * GBK-encoded keyword. It then starts two background threads: GetDataThread fetches one page of
 * parsed VideoSeriesInfo items, and a second thread fetches the total hit count. Both threads only
 * post messages to VideoSearchHandler, which runs on the UI thread and is where dataList is
 * changed, the page number is rolled back on failure, and the footer is removed. Scrolling to the
 * last row posts VIDEO_MORE, which fetches the next page while hitcount exceeds the loaded size.
 * Tapping a row opens the player, and a right swipe or back closes the screen.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.database.SearchData;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchVideoActivity extends DefaultActivity implements View.OnClickListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener{

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;

	private String TAG = SearchVideoActivity.class.getSimpleName();
	/**
	 * Format string that receives the encoded keyword as its single argument; it is protected and
	 * non-final, so a subclass can assign another URL before startsearch runs.
	 */
	protected String VIDEO_SEARCH_URL = ScholarshipWebInterfaces.URL_SEARCH_VIDEO;
	
	private int SEARCH_REQUEST_CODE = 1;							// 搜索的请求code
	
	private ListView lvContent;										// 搜索结果列表
	private List<Map<String, Object>> dataList;						// 搜索结果数据集
	private VideoSearchResultAdapter adapter;						// 搜索结果适配器

	private View headerView;										// 列表头部布局
	protected RelativeLayout rlSearch;								// 搜索框
	protected RelativeLayout rlFilter;								// 筛选框
	
	private View countView;											// 搜索结论数布局
	protected RelativeLayout rlCount;          						// 搜索详细页顶部hitCount
	protected TextView tvCount;
	
	private View footerView;										// 列表脚部布局
	private View pbWait;											// 搜索等待Loading
	private RelativeLayout rlWaitMore;								// 载入更多进度
	private Button btnMore;											// 载入更多
	private boolean isLoadingMore = false;							// 是否在载入中
	private String searchKeyword;									// 搜索关键字
		
	/**
	 * One-based page appended as "&page=" by GetDataThread. VIDEO_MORE increments it before
	 * fetching, and a failed load-more decrements it so the same page is retried.
	 */
	private int currentPage = 1;									// 当前页数
	private String searchPath;
	private String cId;
	/**
	 * Written by the count thread off the UI thread; hitcount keeps the copy that the handler
	 * uses.
	 */
	protected int total = 0;
	/**
	 * Stays 0 until a non-zero count arrives, and VIDEO_MORE fetches nothing while hitcount is 0.
	 */
	private int hitcount = 0;
	private VideoSearchHandler handler;
	protected GetDataThread getDataThread;
	protected String searchHistoryUrl;	
	private GestureDetector gestureDetector;                    
	protected boolean isBackToResource = true;                    
	
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_book_list);
		
		injecteViews();
		
		Intent intent = getIntent();
		searchKeyword = intent.getStringExtra("searchKeyWord");	
		cId = intent.getStringExtra("cId");
		isBackToResource = intent.getBooleanExtra("isBackToResource", true);
		// The detector receives every touch from dispatchTouchEvent so that onFling can close the
		// screen on a right swipe.
		gestureDetector = new GestureDetector(this);
		
		dataList = new ArrayList<Map<String,Object>>();
		handler = new VideoSearchHandler();
		// The adapter holds dataList itself, so each handler update only needs
		// notifyDataSetChanged.
		adapter = new VideoSearchResultAdapter(this, dataList);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new VideoInfoOnItemClickListener());
		lvContent.setOnScrollListener(this);
		
		rlSearch.setOnClickListener(this);
		
		startsearch();
	}
	
	/**
	 * Header order matters: headerView is list position 0 and countView is position 1, which is
	 * why item clicks subtract 2 and onScroll expects more than 3 rows.
	 */
	private void injecteViews() {
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);
		
		// The footer holds the load-more spinner; add2DataList or VIDEO_DATA_COUNT detach it once
		// every hit is loaded.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);		
		lvContent.addFooterView(footerView);		
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);		
		lvContent.setFooterDividersEnabled(false);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.search_results_top_header_view, null);
		rlSearch = (RelativeLayout) headerView.findViewById(R.id.rlSearch);
		rlFilter = (RelativeLayout) headerView.findViewById(R.id.rlFilter);
		rlFilter.setVisibility(View.GONE);
		lvContent.addHeaderView(headerView);
		
		countView =  LayoutInflater.from(this).inflate(R.layout.search_results_hitcount_header_view, null);
		rlCount = (RelativeLayout) countView.findViewById(R.id.rlCount);
		tvCount = (TextView) countView.findViewById(R.id.tvCount);
		rlCount.setVisibility(View.GONE);
		lvContent.addHeaderView(countView);		
		lvContent.setHeaderDividersEnabled(false);
	}

	/**
	 * 开启搜索请求
	 */
	public void startsearch() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A non-empty category id takes precedence, and the keyword is ignored in that case.
			if(cId!= null && !cId.equals("")){   //从分类入口进入的搜索
				searchPath = String.format(ScholarshipWebInterfaces.URL_VIDEO_CATE_DETAIL, cId);
			}else{
				String encodedKeyword = NetUtil.encodeParamter(searchKeyword, "GBK");   //从搜索入口进入的搜索
				searchPath = String.format(VIDEO_SEARCH_URL, encodedKeyword);
			}	
			// The page fetch and the count fetch run in parallel, so their messages can reach the
			// handler in either order.
			asynGetDataList(false);
			getVideoSearchCount(searchPath);
		}
	}
	
	public int getVideoTotalNum(String searchPath) {
		// Synchronous version of the count request that blocks its caller on the network. A
		// non-zero response code is only logged, and the parser's count is still returned.
		String path = searchPath + "&getcount=1";
		XmlParserFactory xmlParser = new XmlParserFactory();
		xmlParser.getRequestFile(path);
	
		int responseCode = xmlParser.getResponse();
		if (responseCode != 0)
		{
			if (responseCode == -1)
				Log.d(TAG, "初始化失败！- get-DataCountOfServer");
			else if (responseCode == 1)
				Log.d(TAG, "下载失败！- get-DataCountOfServer");
			else if (responseCode == 2)
				Log.d(TAG, "数据长度为0 - get-DataCountOfServer");
			else
				Log.d(TAG, "解析失败！- get-DataCountOfServer");
		}
		int total = xmlParser.getResultCountPull();
		return total;
	}

	public void getVideoSearchCount(final String searchPath) {
		Thread thread = new Thread(){
		
			@Override
			public void run() {
			try {
				SearchData data = new SearchData();
				// Same base URL with "&getcount=1", so the server answers with the result count
				// instead of a page.
				String path = searchPath+"&getcount=1";
				XmlParserFactory xmlParser = data.instanceXmlParserFactory(path);
				System.out.println(path);
				total = xmlParser.getResultCountPull();
				// A value of -1 posts nothing. A value of 0 posts VIDEO_ERROR with arg1 0, which
				// shows the zero count and a toast. Any other value is stored in hitcount before
				// VIDEO_DATA_COUNT is posted.
				if(total!=-1){
					if(total==0){
						handler.obtainMessage(VideoSearchHandler.VIDEO_ERROR).sendToTarget();
					}else{
						hitcount = total;
						handler.obtainMessage(VideoSearchHandler.VIDEO_DATA_COUNT,total).sendToTarget();
					}
				}
			} catch (Exception e) {
			}
			}
		
		};
		thread.start();
	}
	
	/**
	 * Runs only on the UI thread through the handler. It copies the page into dataList and then
	 * empties the message's list.
	 */
	private void add2DataList(List<Map<String, Object>> list)
	{
		if (list != null) {
			dataList.addAll(list); 
			list.clear();
		}	
		//隐藏载入进度，数据已全部载入时移除列表脚部
		rlWaitMore.setVisibility(View.GONE);
		// Example: with hitcount 25 and a second page bringing dataList to 25 rows, the footer is
		// detached. The hitcount > 0 test keeps the footer while the count is still unknown.
		if (hitcount > 0 && hitcount <= dataList.size()) {
			lvContent.removeFooterView(footerView);
		}
	}
	
	/**
	 * 分类视频解析
	 */
	private ArrayList<VideoSeriesInfo> getVideoInfo(String url){ 
		try{ 
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			xmlParserTop.getRequestFile(url);
			
			int responseCode = xmlParserTop.getResponse();
			if(responseCode != 0){
				if(responseCode == -1)
					Log.d(TAG, "初始化失败！-" + "get-CategoryName" + url);
				else if(responseCode == 1)
					Log.d(TAG, "下载失败！-" + "get-CategoryName" + url);
				else if(responseCode == 2)
					Log.d(TAG, "数据长度为0-" + "get-CategoryName" + url);
				else
					Log.d(TAG, "解析失败！-" + "get-CategoryName" + url);
				return null;
			}
			
			ArrayList<VideoSeriesInfo> listCateName = xmlParserTop.parseCategoryVideoXML();
			if(listCateName != null){
				int size = listCateName.size();
				Log.d(TAG, "get-CategoryName serListCate length is:" + size);
				return listCateName;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
     * 异步获取视频列表
     */
	protected void asynGetDataList(boolean isLoadingMore) {
		// 启动线程获取数据列表
		getDataThread = new GetDataThread(isLoadingMore);
		getDataThread.start();
	}
	
	/**
	 * 获取视频搜索结果列表线程
	 */
	class GetDataThread extends Thread {
		/**
		 * True for load-more requests, which decides both the reset message and the success or
		 * failure message kind.
		 */
		private boolean more = false;
		
		public GetDataThread(boolean more) {
			this.more = more;
		}

		public void run() {
			if(!more)
			{
				// Posted from this thread before the result, so the handler clears the old rows
				// before the new first page is added.
				handler.obtainMessage(VideoSearchHandler.DATA_RESET).sendToTarget();
			}

			ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			String pathString = searchPath + "&page=" + currentPage;
			ArrayList<VideoSeriesInfo> serList = getVideoInfo(pathString);
			Log.i("wzw", searchPath);
			if (serList != null && serList.size() > 0){
				for(int i=0;i<serList.size();i++){
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("videoInfo", serList.get(i));
					tempList.add(item);
				}
				if (more) {
					handler.obtainMessage(VideoSearchHandler.VIDEO_MORE_OK, tempList)
							.sendToTarget();
				} else {
					handler.obtainMessage(VideoSearchHandler.VIDEO_READEY, tempList)
							.sendToTarget();
				} 

			}else{
				// arg1 of 1 tells the handler that a load-more failed and that currentPage must be
				// rolled back.
				handler.obtainMessage(VideoSearchHandler.VIDEO_ERROR, more ? 1 : 0, 0).sendToTarget();
			}
		}
	}	
	
	/**
	 *下载封面
	 */
	private void downloadCover(List<Map<String, Object>> list) {
		if (list == null) {
			return;
		}
		for (Map<String, Object> map : list) {
			VideoSeriesInfo info = (VideoSeriesInfo) map.get("videoInfo");
			final String path = ResourcePathGenerator.getLocalResourceCoverPath(info.getSerid());
			if (!TextUtils.isBlank(path)) {
				//载入本地封面
				File file = new File(path);
				if (file.exists()) {
					// Decoding the file checks that it is a usable image; a corrupt file falls
					// through to a fresh download.
					Bitmap bitmap = mImageLoader.loadImageSync(Uri.fromFile(file).toString());
					if (bitmap != null) {
						//已有本地封面
						continue;
					}
				}
			}
			//下载封面
			mImageLoader.loadImage(info.getCover(), new OnLoadingListener() {					
				@Override
				public void onStarted(String imageUri, View view) {}								
				@Override
				public void onFailed(String imageUri, View view, LoadingException e) {}
				@Override
				public void onComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap == null)
					{
						return ;
					}
					// Saved at quality 100 to the serid-based path so the next search finds it
					// locally.
					Utils.savePNG(bitmap, path, 100);
					adapter.notifyDataSetChanged();
				}								
				@Override
				public void onCancelled(String imageUri, View view) {}
			});
		}
	}
	
	/**
	 * 视频搜索获取数据状态处理Handler
	 */
	class VideoSearchHandler extends Handler{
		public static final int VIDEO_READEY = 0;		// 数据获取完成
		public static final int VIDEO_MORE = 2;			// 载入更多
		public static final int VIDEO_MORE_OK = 3;		// 载入更多完成
		public static final int VIDEO_ERROR = 4;		// 数据获取失败
		public static final int VIDEO_DATA_COUNT = 5;
		public static final int DATA_RESET = 7;			// 数据清空
		
		
		public void handleMessage(Message msg){
			switch(msg.what){
				case VIDEO_READEY:
					pbWait.setVisibility(View.GONE);	
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> videoList = (List<Map<String, Object>>) msg.obj;
					downloadCover(videoList);
					add2DataList(videoList);
					adapter.notifyDataSetChanged();
					break;		
					
				case VIDEO_ERROR:
					if (msg.arg1 == 1) {	// 载入更多失败: 下次再载入这一页
						// Undoes the increment made by VIDEO_MORE, so the next scroll to the end
						// asks for the same page again.
						currentPage--;
						isLoadingMore = false;
					}
					footerView.setVisibility(View.GONE);
					pbWait.setVisibility(View.GONE);
					// hitcount is 0 both when the server reports no hits and when no count has
					// arrived yet, so either case shows "0" and the toast.
					if (hitcount==0) {
						tvCount.setText(String.format(getResources().getString(R.string.search_result_count), hitcount));
						rlCount.setVisibility(View.VISIBLE);
						ToastManager.showTextToast(SearchVideoActivity.this, R.string.no_search_result_try_other_keyword);
					}	

					break;
					

				case VIDEO_MORE:
					// Example: 25 hits with 20 loaded moves from page 1 to page 2. While hitcount
					// is still 0 nothing happens and isLoadingMore stays true, which blocks
					// further scroll triggers until VIDEO_DATA_COUNT clears it.
					if (hitcount > dataList.size()) {
						currentPage++;
						asynGetDataList(true);
					}
					break;
					
				case DATA_RESET:
					dataList.clear();
					adapter.notifyDataSetChanged();
					break;	
					
				case VIDEO_MORE_OK:
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> videoMoreList = (List<Map<String, Object>>) msg.obj;
					downloadCover(videoMoreList);
					add2DataList(videoMoreList);
					adapter.notifyDataSetChanged();
					isLoadingMore = false;
					break;
				
				case VIDEO_DATA_COUNT:
					tvCount.setText(String.format(getResources().getString(R.string.search_result_count), hitcount));
					rlCount.setVisibility(View.VISIBLE);
					isLoadingMore = false;	// 第一页先到时, 等到总数才能载入更多
					// Handles the count arriving after the pages: if everything is already loaded,
					// the footer goes away here instead of in add2DataList.
					if (hitcount <= dataList.size()) {
						lvContent.removeFooterView(footerView);
					}
					adapter.notifyDataSetChanged();
					if (hitcount==0) {
						ToastManager.showTextToast(SearchVideoActivity.this, R.string.no_search_result_try_other_keyword);
					}
					break;
				
				default:
					break;
			}
		}
	}	
	
	class VideoInfoOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 and 1 are the two header views, and position dataList.size() + 2 is the
			// footer. Example: with 10 rows, positions 2 to 11 map to indexes 0 to 9.
			if (position > dataList.size() + 1 || position == 0 || position == 1) {
				return;
			}
			VideoSeriesInfo videoinfo = (VideoSeriesInfo) dataList.get(position - 2).get("videoInfo");
			Intent intent = new Intent(SearchVideoActivity.this, SsvideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SeriesInfo", videoinfo);
			bundle.putInt("videoType", 1);
			bundle.putInt("moduleId", 4);
			intent.putExtras(bundle);
			startActivity(intent);			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMore:
				handler.obtainMessage(VideoSearchHandler.VIDEO_MORE).sendToTarget();
				break;
				
			case R.id.rlSearch:
				Intent intent = new Intent(this, SearchChannelActivity.class);
				intent.putExtra("channel", getIntent().getIntExtra("channel", AbstractSearchChannelActivity.CHANNEL_VIDEO));
				startActivityForResult(intent, SEARCH_REQUEST_CODE);
				overridePendingTransition(R.anim.alpha_in, R.anim.hold);
				break;
				
			default:
				break;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child search screen can return isFinish so that this screen closes along with it.
		if (requestCode == SEARCH_REQUEST_CODE && data != null) {
			boolean isFinish = data.getBooleanExtra("isFinish", false);
			if (isFinish) {
				finish();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		// The two headers and the footer make 3 rows even with no data, so more than 3 means at
		// least one result row. Example: 23 rows, first visible 15 and 8 visible reach the end and
		// trigger a load.
		if (totalItemCount > 3 && totalItemCount == (firstVisibleItem+visibleItemCount) ) {
			// isLoadingMore lets only one load-more start per scroll to the end. It is cleared by
			// VIDEO_MORE_OK, VIDEO_DATA_COUNT or a failed load-more.
			if (!isLoadingMore) {
				isLoadingMore = true;
				rlWaitMore.setVisibility(View.VISIBLE);
				handler.obtainMessage(VideoSearchHandler.VIDEO_MORE).sendToTarget();
			}
		}
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each touch before the views do, and a consumed gesture such as the
		// closing fling is not passed on to the list.
		if(gestureDetector.onTouchEvent(ev))
		{
			return true;
		}
		else
		{
			return super.dispatchTouchEvent(ev);
		}
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Counts as horizontal only if the rightward distance exceeds the vertical drift; a
		// leftward move gives a negative distance and never passes.
		boolean isScroll = e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY());
		// Example: dx 120 px, dy 30 px and velocityX 400 finish the screen. A dx of 40 px or a
		// velocity of 30 does not.
		if(e2.getX() - e1.getX() > 50 && (Math.abs(velocityX)>50)&&isScroll)
		{
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the swipe, without calling the superclass back handling.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);	
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatWrapper.onResume in onResume so each visit is recorded as one session.
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}
}

/*
 * Shows a scrollable list of recommended resources for the channel picked in a select bar (book,
 * journal, newspaper or video), and sends the search box text to a channel-specific search screen.
 * Picking a channel by tap or horizontal swipe updates selectedChannel, and when the bar's move
 * animation ends, setHotData runs. setHotData reuses a per-channel cached list or starts a
 * GetDataThread. The thread posts DATA_RESET and DATA_READY messages to the ChannelHotResource
 * handler. On the UI thread, the handler fills contentList or videoList, swaps in the matching
 * adapter, and starts cover downloads, which are saved as local PNG files and trigger an adapter
 * refresh.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.SelectBar;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ResourceChannelActivity extends DefaultActivity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	
	/**
	 * Request code for the speech screen; onActivityResult only acts on results that carry this
	 * code.
	 */
	private static final int SPEECH_ACTIVITY_REQUEST = 100;
	
	private String TAG = ResourceChannelActivity.class.getSimpleName();
	
	/**
	 * Channel ids are read by position from the config array. btnGroupPerformClick also uses them
	 * as child positions in the select bar's button row.
	 */
	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];
	public static final int CHANNEL_CHAPTER = ScholarshipConfig.resourceChannelItem[1];
	public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[2];
	public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[3];
	public static final int CHANNEL_VIDEO = ScholarshipConfig.resourceChannelItem[4];
	public static final int CHANNEL_THESIS = ScholarshipConfig.resourceChannelItem[5];
	
	/**
	 * Current channel, shared by the select bar listener, the swipe gestures, the search dispatch,
	 * item clicks and setAdapterNotify; changing it decides which adapter and which target screen
	 * are used.
	 */
	private int selectedChannel = CHANNEL_BOOK;
	/**
	 * Backing list of the non-video adapter; it is only changed on the UI thread (handler,
	 * cleanAndShow), never by the fetch thread.
	 */
	protected ArrayList<Map<String, Object>> contentList;
	private ArrayList<Map<String, Object>> videoList;// 视频列表数据源
	private VideoSearchResultAdapter videoAdapter;
	/**
	 * Cache of fetched lists keyed by String.valueOf(channel), e.g. "0" for a channel whose id is
	 * 0; only non-null results are stored, so a failed fetch is retried on the next visit.
	 */
	private Map<String,ArrayList<Map<String,Object>>> dataIntances;
	
	protected EditText etSearch;
	private Button btnBack;
	private ImageView ivSearch;
	private ImageView ivDelete;
	private ImageView ivSpeak;
	private LinearLayout llSearch;
	private LinearLayout llNavigation;
	private GestureDetector gestureDetector;
	private SelectBar selectBar;
	private ListView lvContent;
	private View pbWait;

	protected GestureRelativeLayout grlContainer;
	protected ResourceChannelAdapter adapter;
	protected ChannelHotResource handler;
	protected GetDataThread getDataThread;
	protected boolean isFinish = false;
	protected int hitCount = 0;
	protected boolean isLoadingMore = false;
	private String searchPath;// 搜索的url
	private Intent intent;
	private SSImageLoader mImageLoader;
	private String lastSearchKeyWord;
	
	/**
	 * The handler must exist before setHotData at the end, because the fetch thread posts to it;
	 * it is created here on the UI thread, so its messages run on the main looper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(); // 设置主体布局
		
		mImageLoader = SSImageLoader.getInstance();
		initView();
		ivSpeak.setOnClickListener(this);
		configSelectBar();
		configEditText();

		contentList = new ArrayList<Map<String,Object>>();
		videoList = new ArrayList<Map<String,Object>>();
		dataIntances = new HashMap<String, ArrayList<Map<String,Object>>>();
		handler = new ChannelHotResource();
		adapter = new ResourceChannelAdapter(getApplicationContext(), contentList);
		videoAdapter = new VideoSearchResultAdapter(this, videoList);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		ivSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		ivDelete.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		selectBar.setSelectedViewOnClickListener(viewOnClickListener);
		etSearch.setOnClickListener(this);
		setGestrueListener();
		btnBack.setOnClickListener(this);
		
		setHotData(CHANNEL_BOOK,"http://m.reading.example/apis/ird/reco.jspx?channel=book&start=&end=");// 默认初始化显示书籍
	}
	
	private void configEditText() {
		// A keyword passed by the calling screen pre-fills the search box.
		String searchWord = getIntent().getStringExtra("searchKeyWord");
		if(searchWord != null){
			etSearch.setText(searchWord);
		}
	}

	private void configSelectBar() {
		// An extra of 0 means no channel was requested. The post delays the selection until the
		// bar is laid out, so its child buttons exist.
		final int channel = getIntent().getIntExtra("channel", 0);
		if(channel != 0){
			selectBar.post(new Runnable() {
				@Override
				public void run() {
					selectedChannel = channel;
					selectBar.initSelectedItem(getSelectedChannelIndex());
					onSelectedView();
				}
			});
		}
		else{
			// With no requested channel, the bar scrolls to its right end at once and back to its
			// left end one second later.
			selectBarFocuseDirection(View.FOCUS_RIGHT);
			selectBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectBar.fullScroll(View.FOCUS_LEFT);
				}
			}, 1000);
		}
		selectBar.setSmoothScrollingEnabled(true);
	}
	
	/**
	 * Maps selectedChannel to its position in the bar; if several entries match, the last wins,
	 * and 0 is returned when none match.
	 */
	private int getSelectedChannelIndex(){
		int selectedItemIndex = 0;
		for (int i = 0; i < ScholarshipConfig.resourceChannelIndex.length; i++) {
			if(selectedChannel == ScholarshipConfig.resourceChannelIndex[i]){
				selectedItemIndex = i;
			}
		}
		return selectedItemIndex;
	}
	
	private void selectBarFocuseDirection(final int direction){
		selectBar.post(new Runnable() {
			@Override
			public void run() {
				selectBar.fullScroll(direction);
			}
		});
	}
	
	private void setGestrueListener() {
		// Swiping changes the channel by one through a simulated button click. The new value is
		// written to selectedChannel first and undone when the click cannot happen.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				// A swipe to the right from the first channel fails the bounds check, so the
				// channel is restored and the screen closes.
				if(!btnGroupPerformClick(--selectedChannel)){
					// 滑到边界时恢复原频道并退出页面
					selectedChannel += 1;
					AnimationHelper.finishWithAnimation(ResourceChannelActivity.this);
				}
			}
			
			@Override
			public boolean onFling2Left() {
				if(!btnGroupPerformClick(++selectedChannel)){
					// 滑到边界时恢复原频道
					selectedChannel -= 1;
				}
				return super.onFling2Left();
			}
			
			// Returns true only if a button exists at that position and was clicked; positions
			// outside CHANNEL_BOOK..resourceChannelCount-1 are rejected before the child lookup.
			private boolean btnGroupPerformClick(int selectedPostion) {
				boolean success = false;
				if(selectBar != null && selectBar.getChildCount() != 0){
					ViewGroup btnGroup = (ViewGroup) selectBar.getChildAt(0);
					if(selectedPostion > ScholarshipConfig.resourceChannelCount - 1 || selectedPostion < CHANNEL_BOOK) return success;
					if(btnGroup.getChildAt(selectedPostion) != null){
						btnGroup.getChildAt(selectedPostion).performClick();
						success = true;
					}
				}
				else{
					L.e(TAG, "select bar is null or size == 0 ! error!");
				}
				return success;
			}
			
		});
		grlContainer.setGestureDetector(gestureDetector);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity itself are also fed to the detector, besides those
		// routed through grlContainer.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	protected void setContentLayout() {
		setContentView(R.layout.resource_channel_new);
	}

	/***********************************************************************
	 * 导航栏部分的功能代码
	 ***********************************************************************/
	private void setHotData(int channel, String hostUrl) {
		// Video keeps its own adapter, so only the other channels change the shared adapter's
		// display type.
		if (CHANNEL_VIDEO != channel){// 设置adapter的类型
			adapter.setType(channel);
		}
		if (!dataIntances.containsKey(String.valueOf(channel))){// 如果是没有下载下来的数据，取数据
			asynGetData(channel,false,hostUrl);
		}
		else{// 使用已经存在的数据
			// On a cache hit, any running fetch is flagged so its late result is dropped. The same
			// reset and ready messages the thread would send are then posted, so both paths end in
			// the same handler code.
			if(getDataThread != null){
				getDataThread.setFinished(true);
			}
			handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
			handler.obtainMessage(ChannelHotResource.DATA_READY, channel, 0, 
					dataIntances.get(String.valueOf(channel))).sendToTarget();
		}
	}
	
	private void initView(){
		ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llNavigation = (LinearLayout) findViewById(R.id.llNavigation);
		// Navigation, list and back button are forced visible here regardless of the layout
		// defaults; resetNavigationVisibility hides navigation later for channels without
		// categories.
		llNavigation.setVisibility(View.VISIBLE);
		selectBar = (SelectBar) findViewById(R.id.selectBar);
		lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.setVisibility(View.VISIBLE);
		pbWait = findViewById(R.id.pbWait);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("首页");
		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_resource_please_wait);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivSearch) {
			onSearchButtonPressed();
		} else if (id == R.id.ivDelete) {
			etSearch.setText("");
		} else if(id == R.id.ivSpeak){
			Intent intent = new Intent(this, SpeechActivity.class);
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
		} else if (id == R.id.etSearch) {
			gotoSeachChannel();
		} else if(id == R.id.llSearch){
			onSearchButtonPressed();
		} else if (id == R.id.llNavigation) {
			
			// Each of the four category channels sends its own title, channel name and category
			// address. For chapter or thesis no extras are added, but those channels hide this
			// button.
			Intent intent = new Intent(this, CategoryActivity.class);
			// 按所选频道向CategoryActivity传递标题、频道名和分类地址
			if (selectedChannel == CHANNEL_BOOK){
				intent.putExtra("title", "图书分类");
				intent.putExtra("channel", "book");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE);
				StatWrapper.onBookBrowse(this);
			}
			else if (selectedChannel == CHANNEL_JOURNAL){
				intent.putExtra("title", "期刊分类");
				intent.putExtra("channel", "journal");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
				StatWrapper.onJournalBrowse(this);
			}
			else if (selectedChannel == CHANNEL_VIDEO){
				intent.putExtra("title", "视频分类");
				intent.putExtra("channel", "video");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_VIDEO_CATE);
				StatWrapper.onVideoBrowse(this);
			}
			else if (selectedChannel == CHANNEL_NEWSPAPER){
				intent.putExtra("title", "报纸分类");
				intent.putExtra("channel", "newspaper");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE);
				StatWrapper.onNewspaperBrowse(this);
			}
			
			startActivity(intent);// 启动新的Activity则启动动画
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			
		} else if(id == R.id.btnBack){
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Hands the current channel and raw, unencoded box text to the search screen.
	 */
	private void gotoSeachChannel() {
		Intent intent = new Intent(this, SearchChannelActivity.class);
		intent.putExtra("channel", selectedChannel);
		intent.putExtra("searchKeyWord", etSearch.getText().toString());
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}
	
	/**
	 * Only one fetch is current: the previous thread is flagged finished, not stopped, so it runs
	 * to the end but posts no DATA_READY.
	 */
	protected void asynGetData(int type,boolean more,String url){
		if(getDataThread != null){
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(type,more,url);
    	getDataThread.start();
	}
	
	/**
	 * Fetches one channel's list off the UI thread and hands it to the handler; `finished` is
	 * volatile because the UI thread sets it while this thread reads it.
	 */
	class GetDataThread extends Thread{
		
		private int channel;
		private boolean more = false;
		private volatile boolean finished = false;
		private String url;
		
		public GetDataThread(int type,boolean more,String url) {
			this.more = more;
			this.channel = type;
			this.url = url;
		}

		@Override
    	public void run() {
			
    		// A fresh load (more == false) clears the list and shows the spinner before the
    		// network call, so stale items vanish at once.
    		if(!more){
    			handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
    		}
    		
    		List<Map<String,Object>> tempList = new ArrayList<Map<String,Object>>();
    		if (channel == CHANNEL_VIDEO) {
    			// The url argument is not used for video; the thread formats the video address
    			// with 20 instead.
    			ArrayList<VideoSeriesInfo> list = getVideoInfo(String.format(ScholarshipWebInterfaces.URL_HOST_VIDEO, 20));
    			// A null list stays null (fetch failed, nothing cached), while an empty list gives
    			// an empty result that is still cached.
    			if (list == null) tempList = null;
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("videoInfo", list.get(i));
						tempList.add(item);
					}												
				}
    		}
    		else {
    			if (channel == CHANNEL_BOOK){
    				try {
    					// The book channel reads a fixed address, not the url argument.
    					tempList = JsonParser.getListHotBook("http://m.reading.example/apis/ird/reco.jspx?channel=book&start=&end=");
    					
    				} catch (Exception e) {
    					// Any parse or network exception becomes a null result, which
    					// addContentList ignores.
    					tempList = null;
    					e.printStackTrace();
    				}
				}
    			else{
    				try {
    					tempList = JsonParser.getChannelHotData(url);
    					
    				} catch (Exception e) {
    					tempList = null;
    					e.printStackTrace();
    				}
    			}
    			
    			
    		}
    		// Checked only once, after the fetch; the channel id travels in arg1 so the handler
    		// knows which list to fill.
    		if(!isFinished()){
    			handler.obtainMessage(ChannelHotResource.DATA_READY,channel,0,tempList).sendToTarget();
    		}
    	}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
    	
    }
    
    /**
     * Runs on the UI thread and is the only place the fetch results reach the lists and adapters.
     */
    class ChannelHotResource extends Handler{
    	
    	protected static final int DATA_RESET = 0;
    	private static final int DATA_READY = 1;
    	private static final int COVER_READY = 2;
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
    		case DATA_RESET:
    			// Both lists are cleared and both adapters refreshed, whichever one is attached.
    			pbWait.setVisibility(View.VISIBLE);
    			
    			contentList.clear();
    			videoList.clear();
    			adapter.notifyDataSetChanged();
    			videoAdapter.notifyDataSetChanged();
    			break;
    		case DATA_READY:
    			pbWait.setVisibility(View.GONE);
    			
        		// The result is appended, not assigned, so it relies on the DATA_RESET sent before
        		// it to avoid duplicates.
        		addContentList((ArrayList<Map<String, Object>>) msg.obj, msg.arg1);
    			// Picks the adapter from selectedChannel, not from arg1.
    			setAdapterNotify();
    			if(msg.arg1 != CHANNEL_VIDEO) {
    				downloadCover(contentList, msg.arg1);
    			} else {
    				downloadCover(videoList, msg.arg1);
    			}
    			break;
    		// Only refreshes the views; the data is already in place.
    		case COVER_READY:
    			setAdapterNotify();
    			break;
    		}
    	}
		
		/**
		 * A null list (failed fetch) changes nothing. The first result per channel is cached, and
		 * later results for that channel do not replace it.
		 */
		private void addContentList(ArrayList<Map<String, Object>> tempList, int channel) {
			if(tempList != null){
				if (channel == CHANNEL_VIDEO) {
					videoList.addAll(tempList);
				} 
				else {
					contentList.addAll(tempList);
				}
				if(!dataIntances.containsKey(String.valueOf(channel))){
	        		dataIntances.put(String.valueOf(channel), tempList);
	        	}
			}
		}
    	
    }
	
	/**
	 * For each item, a cover is requested only when there is a local cover path and the file is
	 * missing or cannot be decoded. An item without the expected map entry ends the whole pass.
	 */
	private void downloadCover(List<Map<String,Object>> list,int channel){
		
		if(list == null || list.size() == 0) return;
		
		if(channel == CHANNEL_VIDEO){
			for (Map<String, Object> map : list) {
				VideoSeriesInfo videoInfo = (VideoSeriesInfo) map.get("videoInfo");
				if(videoInfo == null) return;
				
				String path = ResourcePathGenerator.getLocalResourceCoverPath(videoInfo.getSerid());
				if(!TextUtils.isBlank(path)){
					File bmpFile = new File(path);
					if(bmpFile == null || !bmpFile.exists() || 
							mImageLoader.loadImageSync(Uri.fromFile(
									bmpFile).toString()) == null) {
						
						downloadCover(videoInfo.getCover(), videoInfo.getSerid(), channel);
					}
				}
			}
		}
		else{
			for (Map<String, Object> map : list) {
				BookInfo bookInfo = (BookInfo) map.get("hotBook");
				if(bookInfo == null) return;
				String dxid = null;
				// The cover id comes from a different field per channel: dxid for books, magid for
				// journals, npid for newspapers.
				if(channel == CHANNEL_BOOK){
					dxid = bookInfo.getDxid();
				}
				else if(channel == CHANNEL_JOURNAL){
					dxid = bookInfo.getMagid();
				}
				else if(channel == CHANNEL_NEWSPAPER){
					dxid = bookInfo.getNpid();
				}
				String path = ResourcePathGenerator.getLocalResourceCoverPath(dxid);
				if(!TextUtils.isBlank(path)){
					File bmpFile = new File(path);
					if(bmpFile == null || !bmpFile.exists() || 
							mImageLoader.loadImageSync(Uri.fromFile(
									bmpFile).toString()) == null) {

						downloadCover(bookInfo.getImgLink(), dxid, channel);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the remote cover asynchronously. Success saves it as a PNG at the path derived from
	 * dxid, then refreshes the adapter that shows that channel. Failure and cancel do nothing, so
	 * the item keeps its old image.
	 */
	private void downloadCover(String coverUrl, final String dxid, final int channel) {
		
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
				if(loadedImage != null){
					String path = ResourcePathGenerator.getLocalResourceCoverPath(dxid);
					if(!TextUtils.isBlank(path)){
						Utils.savePNG(loadedImage, path, 100);
						if(channel != CHANNEL_VIDEO) {
							adapter.notifyDataSetChanged();
						} else {
							videoAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void onCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, next, done, or a released Enter key all start a search. Returning true consumes
		// every editor action, including ones that do not match.
		if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
			|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			onSearchButtonPressed();
		}
		return true;
	}
	
	protected void onSearchButtonPressed(){
		String keyWord = etSearch.getText().toString();
		// Empty text shows a prompt and stops. The raw text is kept for target screens and
		// onResume; the GBK-encoded form is used in URLs.
		if(keyWord == null || keyWord.equals("")){
			ToastManager.showTextToast(this, "请输入搜索内容");
			return;
		}
		lastSearchKeyWord = keyWord;
		String encodingWord = null;
		try {
			encodingWord = URLEncoder.encode(keyWord, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If GBK encoding throws, encodingWord stays null and is still passed on.
		doSearch(encodingWord);
	}
	
	private void doSearch(String encodingWord) {
		// Chapter and thesis build a search URL from the encoded word. Journal and video send only
		// the raw keyword. Each branch records its own stat event.
		if(selectedChannel == CHANNEL_CHAPTER){
			intent = new Intent(this, SearchChapterActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, encodingWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchChapter(this);
		}
		else if(selectedChannel == CHANNEL_BOOK){
			intent = new Intent(this, SearchBookActivity.class);
			startActivityWithAnim(intent, encodingWord);
			StatWrapper.onSearchBook(this);
		}
		else if(selectedChannel == CHANNEL_JOURNAL){
			intent = new Intent(this, SearchJournalActivity.class);
			intent.putExtra("searchKeyWord", lastSearchKeyWord);
			intent.putExtra("channel", selectedChannel);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchJournal(this);
		}
		else if(selectedChannel == CHANNEL_NEWSPAPER){
			intent = new Intent(this, SearchNewspaperActivity.class);
			startActivityWithAnim(intent, encodingWord);
			StatWrapper.onSearchNewspaper(this);
		}
		else if(selectedChannel == CHANNEL_THESIS){
			intent = new Intent(this, SearchThesisActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, encodingWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchDissertation(this);
		}
		else if(selectedChannel == CHANNEL_VIDEO){
			intent = new Intent(this, SearchVideoActivity.class);
			intent.putExtra("searchKeyWord", lastSearchKeyWord);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchVideo(this);
		}
	}
	
	/**
	 * setAdapter is used only when the list shows the other channel's adapter. Otherwise a refresh
	 * is enough, which avoids resetting the list for each update.
	 */
	private void setAdapterNotify() {
		if(selectedChannel == CHANNEL_VIDEO) {
			if(lvContent.getAdapter() != videoAdapter) {
				lvContent.setAdapter(videoAdapter);
			}
			else {
				videoAdapter.notifyDataSetChanged();
			}
		}
		else {
			if(lvContent.getAdapter() != adapter) {
				lvContent.setAdapter(adapter);
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 统一封装试图进入的Activity代码
	 * @param intent
	 * @param searchPath
	 */
	private void startActivityWithAnim(Intent intent, String searchPath){
		// Only the raw keyword and channel go into the intent; the second argument is not added to
		// it.
		intent.putExtra("searchKeyWord", lastSearchKeyWord);
		intent.putExtra("channel", selectedChannel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Video rows index videoList, other rows index contentList. The size checks ignore
		// positions beyond the current list, for example a tap arriving after a reset emptied it.
		if(selectedChannel == CHANNEL_VIDEO){
			if (videoList != null && videoList.size() > position) {
				Map<String, Object> item;
				item = videoList.get(position);
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) item.get("videoInfo");
				Intent intent = new Intent(this, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", videoinfo);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
    			intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}
		else{
			if(contentList != null && contentList.size() > position){
				Map<String, Object> item = contentList.get(position);
				BookInfo bookInfo = (BookInfo) item.get("hotBook");
				if(selectedChannel == CHANNEL_BOOK){
					SearchResultInfo searchResultInfo = new SearchResultInfo();
					searchResultInfo.setTitle(bookInfo.getTitle());
					searchResultInfo.setAuthor(bookInfo.getAuthor());
					searchResultInfo.setIsbn(bookInfo.getIsbn());
					searchResultInfo.setCoverUrl(bookInfo.getImgLink());
					searchResultInfo.setSsnum(bookInfo.getSsnum());
					searchResultInfo.setDxid(bookInfo.getDxid());
					
					// If the book has no dxid, it is taken from the dxNumber query parameter of
					// its href. The d parameter is read from the same href, and stays "" when href
					// is empty.
					String dxNumber = bookInfo.getDxid();
					String href = bookInfo.getHref();
					String d = "";
					if (!StringUtil.isEmpty(href)) {
						List<NameValuePair> params = NetUtil.parseUrl(href);
						if (StringUtil.isEmpty(dxNumber)) {
							dxNumber = NetUtil.getParam(params, "dxNumber");
						}
						d = NetUtil.getParam(params, "d");
					}
					
					Intent intent = new Intent(this, BookDetailActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("searchResultInfo", searchResultInfo);
					intent.putExtra("dxNumberUrl", dxNumber);
					intent.putExtra("d", d);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				}
				else if(selectedChannel == CHANNEL_JOURNAL){
					JourCategoryInfo jourCategoryInfo = new JourCategoryInfo();
					jourCategoryInfo.setMagid(bookInfo.getMagid());
					jourCategoryInfo.setIssn(bookInfo.getIssn());
					jourCategoryInfo.setPeriod(bookInfo.getPeriod());
					jourCategoryInfo.setMagname(bookInfo.getTitle());
					jourCategoryInfo.setImgLink(bookInfo.getImgLink());
					
					Intent intent = new Intent(this, JourOneCategoryInfoActivity.class);
					intent.putExtra("jourCateInfo", jourCategoryInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				}
				else if(selectedChannel == CHANNEL_NEWSPAPER){
					NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
					npCategoryInfo.setcId(bookInfo.getNpid());
					npCategoryInfo.setName(bookInfo.getTitle());
					npCategoryInfo.setIssn(bookInfo.getIssn());
					npCategoryInfo.setImgLink(bookInfo.getImgLink());
					npCategoryInfo.setPeriod(bookInfo.getPeriod());
					
					Intent intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
					intent.putExtra("npCategoryInfo", npCategoryInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				}
				else if(selectedChannel == CHANNEL_VIDEO){
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) item.get("videoInfo");
    			Intent intent = new Intent(this, SsvideoPlayerActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("SeriesInfo", videoinfo);
    			bundle.putInt("videoType", 1);
    			bundle.putInt("moduleId", 4);
    			intent.putExtras(bundle);
    			startActivity(intent);
		        }
			}
		}
	}

	/**
	 * Returns the parsed series list, or null on any nonzero response code, null parse result or
	 * exception. Code 0 means success; -1, 1, 2 and other codes only change the log message.
	 */
	private ArrayList<VideoSeriesInfo> getVideoInfo(String url) {
		try {
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			xmlParserTop.getRequestFile(url); // 获取XML数据流
			ArrayList<VideoSeriesInfo> listCateName; // 分类科目列表
			int ires = xmlParserTop.getResponse(); // 返回XML要求

			if(ires != 0) {
				if(ires == -1) {
					Log.d(TAG, "初始化失败！-get-CategoryName"+url);
				} else if(ires == 1) {
					Log.d(TAG, "下载失败！-get-CategoryName"+url);
				} else if(ires == 2) {
					Log.d(TAG, "数据长度为0-get-CategoryName"+url);
				}else {
					Log.d(TAG, "解析失败！-get-CategoryName"+url);
				}
				return null;
			}

			listCateName = xmlParserTop.parseCategoryVideoXML();

			if(listCateName != null) {
				int ilen = listCateName.size();
				Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
				return listCateName;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// Returns the current box text to the caller as the result.
		data.putExtra("searchKeyWord", etSearch.getText().toString());
		setResult(RESULT_OK, data);
		
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
		
		// Restores the last searched keyword, because a target screen may have changed what the
		// box shows.
		if (lastSearchKeyWord != null && !lastSearchKeyWord.equals("")) {
			if (etSearch != null) {
				etSearch.setText(lastSearchKeyWord);
			}
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case SPEECH_ACTIVITY_REQUEST:
			// The speech screen's text becomes both the box text and the remembered keyword, then
			// opens the search channel screen.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			
			if (data != null) {
				String result = data.getStringExtra("result");
				lastSearchKeyWord = result;
				etSearch.setText(result);
				gotoSeachChannel();
			}
			
			
			break;

		default:
			break;
		}
	}
	
	private void resetNavigationVisibility() {
		// Category navigation exists only for these four channels.
		if (selectedChannel == CHANNEL_BOOK || 
				selectedChannel == CHANNEL_JOURNAL || 
				selectedChannel == CHANNEL_VIDEO || 
				selectedChannel == CHANNEL_NEWSPAPER) {
			
			llNavigation.setVisibility(View.VISIBLE);
		} else {
			llNavigation.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns 0 when the channel matches none of the six.
	 */
	private int getSelectedHint() {
		int res = 0;
		
		if (selectedChannel == CHANNEL_CHAPTER) {
			res = R.string.please_input_chapter_keyword;
		} else if (selectedChannel == CHANNEL_BOOK) {
			res = R.string.please_input_book_keyword;
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			res = R.string.please_input_journal_keyword;
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			res = R.string.please_input_newspaper_keyword;
		} else if (selectedChannel == CHANNEL_VIDEO) {
			res = R.string.please_input_video_keyword;
		} else if (selectedChannel == CHANNEL_THESIS) {
			res = R.string.please_input_thesis_keyword;
		}
		
		return res;
	}
	
	private void onSelectedView() {
		// Channels at bar positions 0 to 3 scroll the bar to its left edge, later ones to its
		// right edge, so the selected button stays in view.
		if(getSelectedChannelIndex() <= 3){
			selectBarFocuseDirection(View.FOCUS_LEFT);
		}
		else{
			selectBarFocuseDirection(View.FOCUS_RIGHT);
		}
		
		etSearch.setHint(getSelectedHint());
		
		resetNavigationVisibility();
	}

	/***********************************************************************
	 * 响应SelectBar点击时间事件
	 ***********************************************************************/
	SelectBar.SelectedViewOnClickListener viewOnClickListener = new SelectBar.SelectedViewOnClickListener(){
		// Only updates the channel, hint and navigation; loading the data waits for
		// moveAnimationOver.
		public void OnClick(View v) {
			if (v.getId() == R.id.llChapter) {
				selectedChannel = CHANNEL_CHAPTER;
			}
			
			else if (v.getId() == R.id.llBook) {
				selectedChannel = CHANNEL_BOOK;
			}
			
			else if (v.getId() == R.id.llJournal) {
				selectedChannel = CHANNEL_JOURNAL;
			}
			
			else if (v.getId() == R.id.llNewspaper) {
				selectedChannel = CHANNEL_NEWSPAPER;
			}
			
			else if (v.getId() == R.id.llVideo) {
				selectedChannel = CHANNEL_VIDEO;
			}
			
			else if(v.getId() == R.id.llThesis){
				selectedChannel = CHANNEL_THESIS;
			}
			onSelectedView();
		}
		
		// Chapter and thesis have no recommended list, so the view is emptied. The other channels
		// load their hot data; journal and newspaper addresses include the school id.
		public void moveAnimationOver() {
			int schoolId = ScholarshipManager.getInstance().getSchoolId();
			if(selectedChannel == CHANNEL_CHAPTER || selectedChannel == CHANNEL_THESIS){
				cleanAndShow();
				return;
			}
			if (selectedChannel == CHANNEL_BOOK) {
				setHotData(CHANNEL_BOOK,"http://m.reading.example/apis/ird/reco.jspx?channel=book&start=&end=");
			} else if (selectedChannel == CHANNEL_JOURNAL) {
				setHotData(CHANNEL_JOURNAL,String.format(ScholarshipWebInterfaces.URL_HOT_JOURNAL,
						schoolId));
			} else if (selectedChannel == CHANNEL_NEWSPAPER) {
				setHotData(CHANNEL_NEWSPAPER,String.format(ScholarshipWebInterfaces.URL_HOT_NEWSPAPER,
						schoolId));
			} else if (selectedChannel == CHANNEL_VIDEO){
				setHotData(CHANNEL_VIDEO,"");
			}
		}

		// Flags any running fetch so its result is dropped, hides the spinner, empties both lists
		// and refreshes whichever adapter is attached.
		private void cleanAndShow() {
			if(getDataThread != null){
				getDataThread.setFinished(true);
			}
			pbWait.setVisibility(View.GONE);
			contentList.clear();
			videoList.clear();
			if(lvContent.getAdapter() == adapter){
    			adapter.notifyDataSetChanged();
    		}
    		else{
    			videoAdapter.notifyDataSetChanged();
    		}
		}
	};
	
}

/*
 * Runs an OPDS catalog browser as a stack of sliding pages, each a view whose tag is a
 * SubContentViewHolder, with the root content always first in subContents. Tapping a folder entry
 * inflates a new page, pushes it and slides it in. The page's load task starts only when that
 * animation ends, through mControlTaskListener. All pages share one IReaderEx, which holds the
 * catalog root, the credentials, the next-page link and the search path. Every load therefore
 * resets the next-page link and reapplies the stored login first. Scrolling to the footer appends
 * the next page. Adding a book first resolves its real URL, then queues a Book with
 * BookDownloadProvider, and the listener's completion broadcast refreshes the list.
 */
package com.gartetor.bookstore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryDao;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.logic.ContentCenterOpdsSiteLoadTask;
import com.gartetor.bookstore.logic.OpdsBookDownloadUrlTask;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReader;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.bookstore.util.Link;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpdsSiteActivity extends DefaultActivity implements AbsListView.OnScrollListener , View.OnClickListener{

	private final String TAG = OpdsSiteActivity.class.getSimpleName();

	/**
	 * Request code whose result carries a Book under "book" and its URL under "bookUrl";
	 * onActivityResult queues that book for download.
	 */
	protected static final int ACTIVITY_DOWNLOAD_OPDS = 1026562;
	/**
	 * Request code used when opening the book detail screen.
	 */
	private final int GOTOBOOKSHELF_REQUEST_CODE = 64;
	/**
	 * Request code for the search screen; a returned "searchPath" extra is opened as a new results
	 * page.
	 */
	private final int GOTOSEARCH_REQUEST_CODE = 512;

	private SqliteLibraryDao libraryDao;

	/**
	 * Catalog record passed in as the "library" extra; gotoSearch overwrites its search URL with a
	 * %s template before handing it on.
	 */
	private OpdsLibraryInfo library;

	/**
	 * A single handler serves every page; each load calls setHolder first, so a login prompt
	 * resumes on the page that asked for it.
	 */
	private LocalLoginHandler opdsLoginHandler = new LocalLoginHandler();

	private TextView tvTitle;
	private ImageView btnBack;
	private ImageView btnSearch;
	private View pbChannelWait;
	
	private Context context;

	/**
	 * Page stack: index 0 is the root vContent and the last element is the visible page, so a size
	 * above 1 means a subpage is open.
	 */
	private ArrayList<View> subContents;
	private GestureRelativeLayout subscriptionContentConter;

	private Animation animRightIn;
	private Animation animRightOut;
	private Animation animLeftIn;
	private Animation animLeftOut;


	@Inject
	private IBookDao bookDao;

	@Inject
	protected IShelfDao shelfDao;

	private BookDownloadListener bookDownloadListener;
	private BookDownloadProvider bookDownloadProvider;

	/**
	 * True while a slide animation runs; it makes item clicks and further showSubContent calls do
	 * nothing until the animation finishes or a page is removed.
	 */
	protected boolean isInitContent;
	/**
	 * Page two below the top, hidden while a new page slides in and shown again after a pop; kept
	 * from the last showSubContent call that saw three or more pages.
	 */
	private View prevContent;

	private View vContent;
	private ListView lvCataContent;
	/**
	 * Adapter of the most recently built subpage; download callbacks, the completion broadcast and
	 * onResume refresh only this adapter.
	 */
	OpdsSiteAdapter opdsContentAdapter;

	@Inject
	private SharedPreferences preferences;


	/**
	 * Shared parser state for every page; load tasks read and update its path, next-page link,
	 * subtitle and search URL.
	 */
	protected IReaderEx iReader;

	/**
	 * Start/cancel hooks of the latest loadOpdsSiteData call; onBackPressed cancels through it.
	 */
	private OnControlTaskListener mControlTaskListener;
	private GestureDetector gestureDetector;

	/**
	 * Last accepted credentials, used to prefill the login dialog.
	 */
	protected String lastUsername;
	protected String lastPassword;

	protected SqliteLibraryLoginInfoDao loginInfoDao;

	private GetSearchPathHandler getSearchPathHandler;

	/**
	 * Query-parameter markers tried in this order by getSearchStr when a search path has no
	 * {searchTerms} placeholder.
	 */
	protected String[] searchStrs = {"search=","query=","q=","param=term="};

	public static final String BOOK_DOWNLOADED = "com.superlib.opds.downloaded";

	/**
	 * Cover size in pixels passed to every subpage adapter.
	 */
	private final int coverWidth = 62;
	private final int coverHeight = 86;
	/**
	 * Id used to build the local cover cache path; written when a download is prepared and
	 * recomputed per book in BookDownloadListener.onStart.
	 */
	private int coverSSID;

	/**
	 * Set by a page's home button so the next pop also removes the pages beneath it while their
	 * home buttons are visible.
	 */
	protected boolean backToOpdsHome;

	/**
	 * Download-URL tasks still running; each removes itself on completion and onDestroy cancels
	 * whatever is left.
	 */
	private List<OpdsBookDownloadUrlTask> dealUrlTaskList;

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	

	/**
	 * The root page is built from the static layout rather than by initSubContent(true). Its
	 * holder comes from a detached sublist inflation, with only the adapter and progress view
	 * swapped for the root ones. As a result, root loads fill lvCataContent through the shared
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.opds_center);
		injectViews();
		subContents = new ArrayList<View>();
		subContents.add(vContent);

		animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);


		libraryDao = new SqliteLibraryDao(context);

		iReader = new IReaderEx();
		getSearchPathHandler = new GetSearchPathHandler();

		iReader.setLoginHandler(opdsLoginHandler);

		// The extra must be present, because its URLs are read on the next lines.
		library = getIntent().getParcelableExtra("library");

		Log.i("wsg", library.getSearchUrl() + " , " + library.getMainUrl());
		iReader.setSearchUrl(library.getSearchUrl());

		// The init path identifies the catalog: login records and library records are both keyed
		// by its MD5, so it must be set before initIReaderLoginInfo.
		iReader.setInitPath(library.getMainUrl());
		initIReaderLoginInfo();

		SubContentViewHolder holder = initSubContent(false);
		vContent.setTag(holder);
		lvCataContent.setTag(holder);

		holder.pbChannelWait = pbChannelWait;
		tvTitle.setText(library.getTitle());

		ArrayList<Map<String, Entry>> contentList = new ArrayList<Map<String,Entry>>();
		OpdsSiteAdapter opdsSiteAdapter = new OpdsSiteAdapter(context, contentList,R.layout.opds_search_book_list_item);
		holder.opdsAdapter = opdsSiteAdapter;
		lvCataContent.setAdapter(opdsSiteAdapter);

		// The root page is already on screen, so its load runs at once instead of waiting for a
		// slide animation.
		loadOpdsSiteData(holder, library.getMainUrl(), false, null);

		btnSearch.setVisibility(View.VISIBLE);

		lvCataContent.setOnScrollListener(this);
		lvCataContent.setOnItemClickListener(onItemClickListener);
		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// A right swipe pops the top subpage, or closes the activity when only the root is left.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){

			@Override
			public void onFling2RightDetected() {
				if(subContents.size() >1){
					showSubContent(false);
				}else{
					finish();
					overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
				}
			}

		});

		subscriptionContentConter.setGestureDetector(gestureDetector);

		IntentFilter filter = new IntentFilter() ;
		// 下载完毕广播消息，更新列表
		filter.addAction(BOOK_DOWNLOADED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(bookDownLoadedReceiver, filter);

		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);

		// Pending download-URL tasks are tracked here so onDestroy can cancel the ones still
		// running.
		dealUrlTaskList = new ArrayList<OpdsBookDownloadUrlTask>();
	}
	
	private void injectViews(){
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		vContent = findViewById(R.id.llContentCenter);
		tvTitle = (TextView) vContent.findViewById(R.id.tvTitle);
		btnSearch = (ImageView) vContent.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnBack = (ImageView) vContent.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		lvCataContent = (ListView) vContent.findViewById(R.id.lvContent);
		pbChannelWait = findViewById(R.id.pbContentWait);
	}
	
	/**
	 * Starts one page load into holder. A null isloadingMore clears the adapter first; any
	 * non-null value appends, which the login retry uses to resume a page. With withAnim the task
	 * is only stored in mControlTaskListener and starts when showSubContent's slide-in ends.
	 * Without it, the task executes at once. Finished root-path loads write the feed subtitle and
	 * search URL back to the library record.
	 */
	protected void loadOpdsSiteData(final SubContentViewHolder holder, final String path, boolean withAnim, final String isloadingMore){

		final ContentCenterOpdsSiteLoadTask opdsTask = new ContentCenterOpdsSiteLoadTask(context);
		//通过InitPath查询数据库没有searchUrl，需要重新查询
		final OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(iReader.getInitPath()));
		if(libraryInfo != null && StringUtil.isEmpty(libraryInfo.getSearchUrl())){
			startGetSearchPathThread(holder);
		}
		
		opdsTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// Only a fresh load drops old rows; an appending load keeps them.
				if(isloadingMore == null){
					holder.opdsAdapter.clear();
				}

				holder.lvContent.setFooterDividersEnabled(false);
			}

			@Override
			public void onUpdateProgress(Object obj) {
				opdsOnUpdateProgress(holder, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				holder.lvContent.setFooterDividersEnabled(true);

				holder.opdsAdapter.notifyDataSetChanged();

				if(holder.opdsAdapter.getCount() <= 0){
					ToastManager.showTextToast(context, R.string.opds_no_book);
				}

				// Row count of the first load; onScroll compares it with the item count minus the
				// footer to detect a list that fits on one screen.
				holder.countCurPage = holder.opdsAdapter.getCount();
				// The load-more guard is reopened only when the parser reports a next page.
				// Otherwise a flag set by an earlier scroll stays set, and no further load-more is
				// tried.
				if(iReader.getNextpage() != null){
					if(iReader.getNextpage().getLinkhref() != null){
						holder.nextPage = iReader.getNextpage();
					}
					holder.loadingMore = false;
				}

				L.i(TAG, "init path:"+iReader.getInitPath()+"\npath:"+iReader.getPath());

				// Only a load of the catalog root updates the stored record. For example, a
				// subtitle of "Free\tbooks\n" is saved as "Freebooks", because newlines and tabs
				// are stripped.
				if(iReader.getInitPath().equals(iReader.getPath())){

					if(iReader.getSubtitle() != null && !iReader.getSubtitle().equals("")){
						L.i(TAG,"update summary :"+iReader.getSubtitle()+"\nfor path:"+iReader.getPath());
						libraryInfo.setSummary(iReader.getSubtitle().replaceAll("\n|\t", ""));
					}
					if(iReader.getSearchUrl() != null){
						L.i(TAG,"update search url :"+iReader.getSearchUrl()+"\nfor path:"+iReader.getPath());
						libraryInfo.setSearchUrl(iReader.getSearchUrl());
					}
					libraryDao.update(libraryInfo);

				}

				// clearSubContentData nulls this view, so a page popped while loading skips it.
				if(holder.pbChannelWait != null){
					holder.pbChannelWait.setVisibility(View.GONE);
				}
			}
		});

		// Credentials are reapplied before each load, so a login saved from the dialog takes
		// effect on the retry.
		initIReaderLoginInfo();

		// The next-page link is cleared so the previous page's link cannot drive load-more on this
		// page; the task sets a new one.
		iReader.setNextpage(null);

		opdsTask.setIReader(iReader);

		holder.opdsTask = opdsTask;

		opdsLoginHandler.setHolder(holder);

		L.i(TAG, "load opds site path:"+path);

		//页面加载时延迟主线程动画之后加载数据
		mControlTaskListener = new OnControlTaskListener() {
			@Override
			public void onExecuteTask() {
				opdsTask.execute(path);
			}
			@Override
			public void onCancelTask() {
				opdsTask.cancel(true);
			}
		};
		if(withAnim){
			showSubContent(true);
		}else{
			opdsTask.execute(path);
		}
	}

	/**
	 * The background thread reads the search path from iReader and posts the result to
	 * getSearchPathHandler. The handler keeps only the latest holder, so only the most recent
	 * page's search button is updated.
	 */
	protected void startGetSearchPathThread(SubContentViewHolder holder) {
		GetSearchPathThread getSearchPathThread = new GetSearchPathThread();
		getSearchPathThread.setHolder(holder);
		getSearchPathHandler.setHolder(holder);
		getSearchPathThread.setHandler(getSearchPathHandler);
		getSearchPathThread.start();
	}

	/**
	 * Each progress object is one entry map; its "data" key holds a book entry, which gets an ssid
	 * derived from its link href. The cover URL goes through the same derivation to name a local
	 * cache file. The image is fetched only when that file is missing, saved as PNG when a bitmap
	 * arrives, and the adapter is refreshed either way.
	 */
	private void opdsOnUpdateProgress(final SubContentViewHolder holder,
			Object obj) {
		Map<String, Entry> entryInfo = (Map<String, Entry>) obj;
		holder.opdsAdapter.add(entryInfo);
		final Entry dataEntry = entryInfo.get("data");

		if(dataEntry != null && dataEntry.getLink() != null && dataEntry.getLink().getLinkhref() != null){
			//将链接地址转为ssid
			dataEntry.ssid = String.valueOf(Md5Util.buildSsidByUrl(dataEntry.getLink().getLinkhref()));
		}

		if(dataEntry!= null && dataEntry.getBookcover() != null && dataEntry.getBookcover().getLinkhref() != null){
			// Same id scheme as coverSSID, so copyOpdsCover2BookFolder later finds this cached
			// file.
			int coverId = Md5Util.buildSsidByUrl(getCoverUrl(dataEntry));
			final String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(coverId));
			if(!TextUtils.isBlank(path) && !(new File(path).exists())){
				mImageLoader.loadImage(dataEntry.getBookcover().getLinkhref(), new SimpleOnLoadingListener(){
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage != null){
							Utils.savePNG(loadedImage, path);
						}
						holder.opdsAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}


	/**
	 * Builds and pushes a new subpage, initSubContent(true), with a fresh adapter that becomes
	 * opdsContentAdapter. Its add-to-shelf button starts downloadOpdsBook. The home button is
	 * hidden here, and showSubContent's home loop stops at the first page whose button is not
	 * visible.
	 */
	private SubContentViewHolder initOpdsSiteList(){

		ArrayList<Map<String, Entry>> firstEntry = new ArrayList<Map<String,Entry>>();
		opdsContentAdapter = new OpdsSiteAdapter(context, firstEntry,shelfDao, R.layout.opds_search_book_list_item,coverWidth,coverHeight);
		opdsContentAdapter.setAddToBookShelfListener(new OpdsSiteAdapter.BtnAddToBookShelfListener() {
			@Override
			public void addToBookShelf(final Entry dataEntry) {
				downloadOpdsBook(dataEntry);
			}
		});
		SubContentViewHolder holderOpdsSiteList = initSubContent(true);
		holderOpdsSiteList.btnOpdsHome.setVisibility(View.GONE);
		holderOpdsSiteList.btnOpdsHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				backToOpdsHome = true;
				showSubContent(false);
			}
		});
		holderOpdsSiteList.lvContent.setAdapter(opdsContentAdapter);
		holderOpdsSiteList.btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holderOpdsSiteList.opdsAdapter = opdsContentAdapter;
		holderOpdsSiteList.lvContent.setOnItemClickListener(onItemClickListener);
		return holderOpdsSiteList;
	}

	/**
	 * Taps are ignored when offline or during a slide animation, and positions at or past the
	 * adapter count are the footer. handleEntryType picks the callback by entry kind. For folder
	 * and login entries, getCurHolder is the page just pushed by initOpdsSiteList, so the subtitle
	 * lands on the new page.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(noNetwork()){
				return;
			}

			if(isInitContent){
				L.i(TAG, "is init content "+isInitContent);
				return;
			}

			if(position < getCurHolder().opdsAdapter.getCount()){
				L.i(TAG, "onItemClick ++");
				Map<String, Entry> map = getCurHolder().opdsAdapter.getItem(position);
				getCurHolder().opdsAdapter.handleEntryType(new OpdsSiteAdapter.EntryTypeHandler() {

					@Override
					public void isNullEntry() {

					}

					@Override
					public void isDirEntry(Entry dirEntry) {
						loadOpdsSiteData(initOpdsSiteList(), dirEntry.getLink().getLinkhref(), true, null);
						getCurHolder().tvSubTitle.setText(dirEntry.getTitle());
					}

					@Override
					public void isDataEntry(Entry dataEntry) {
						gotoBookDetailActivity(dataEntry);
					}

					@Override
					public void isLoginEntry(Entry loginEntry) {
						// Asks for credentials when none are saved for this catalog; otherwise the
						// protected link opens directly, with the saved login applied by
						// loadOpdsSiteData.
						if(loginInfoDao != null && loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath()))==null){
							showOpdsLoginAlert(getString(R.string.opds_login_title), loginEntry, null);
						}else{
							loadOpdsSiteData(initOpdsSiteList(), loginEntry.getLink().getLinkhref(), true, null);
							getCurHolder().tvSubTitle.setText(loginEntry.getTitle());
						}
					}

					@Override
					public void isLogoutEntry(Entry logoutEntry) {
						// Removes this catalog's saved login, then leaves the current page.
						if(loginInfoDao.delete(Md5Util.strToMd5(iReader.getInitPath()))){
							Log.e(TAG, "delete success");
						}else{
							Log.e(TAG, "delete failed");
						}
						onBackPressed();
					}

					@Override
					public void isRegisterEntry(Entry dataEntry) {
						// Opens the register link in an external viewer; a parse or launch failure
						// is only printed.
						try {
							Uri uri = Uri.parse(dataEntry.getLink().linkhref);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},map);
			}
		}
	};

	/**
	 * Before popping, cancels the task held by mControlTaskListener, which belongs to the latest
	 * loadOpdsSiteData call.
	 */
	@Override
	public void onBackPressed() {
		if(subContents.size() > 1){
			if(mControlTaskListener != null){
				mControlTaskListener.onCancelTask();
			}
			showSubContent(false);
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSearch){
			gotoSearch();
		}else if(v.getId() == R.id.btnBack){
			this.onBackPressed();
		}
	}

	/**
	 * Builds a search template with a %s placeholder from iReader's search path and stores it in
	 * the library record. The record is passed as "lib" to the search screen, whose result comes
	 * back under GOTOSEARCH_REQUEST_CODE. With no search URL, a toast is shown instead.
	 */
	private void gotoSearch() {
		if(iReader != null && iReader.getSearchUrl() != null){
			Intent intent = new Intent();
			String searchByKeyUrl = getSearchStr(iReader.getSearchpath());
			library.setSearchUrl(searchByKeyUrl);
			
			intent.putExtra("lib", library);
			BookShelfManager.getInstance().searchBook(context, intent, GOTOSEARCH_REQUEST_CODE);
		}else {
			ToastManager.showTextToast(context, "当前书源未提供搜索功能");
		}
	}

	/**
	 * Fills the search path with name, URL-encoded. A null path falls back to the library's search
	 * URL, and null is returned if that is also null. {searchTerms} is replaced when present.
	 * Otherwise, for example, a path ending in "?q=old&lang=en" matches "q=" (after "search=" and
	 * "query=" fail), is cut just after "q=", and the name is appended, so the later parameters
	 * are dropped. With no marker, the name is simply appended.
	 */
	protected String getSearchStr(String searchpath,String name) {
		if(searchpath == null){
			if(library.getSearchUrl()==null){
				return null;
			}else{
				searchpath = library.getSearchUrl();
			}
		}
		if(searchpath.indexOf("{searchTerms}") == -1){
			for(int i=0;i<searchStrs.length;i++){
				if(searchpath.indexOf(searchStrs[i])!= -1){
					String searchStrTmp = searchpath.substring(0, searchpath.indexOf(searchStrs[i])+searchStrs[i].length());
					return searchStrTmp + Uri.encode(name);
				}

			}
			return searchpath + Uri.encode(name);
		}
		return searchpath.replace("{searchTerms}", Uri.encode(name));
	}
	
	/*
	 * 生成以%s作为关键字占位符的搜索地址
	 */
	protected String getSearchStr(String searchpath) {
		if(searchpath == null){
			if(library.getSearchUrl()==null){
				return null;
			}else{
				searchpath = library.getSearchUrl();
			}
		}
		if(searchpath.indexOf("{searchTerms}") == -1){
			for(int i=0;i<searchStrs.length;i++){
				if(searchpath.indexOf(searchStrs[i])!= -1){
					String searchStrTmp = searchpath.substring(0, searchpath.indexOf(searchStrs[i])+searchStrs[i].length());
					return searchStrTmp + "%s";
				}

			}
			return searchpath + "%s";
		}
		return searchpath.replace("{searchTerms}", "%s");
	}

	/**
	 * Show slides the top page in from the right while the page beneath scales out left, and hides
	 * the page two below. Its animation end runs the deferred load. Hide slides the top page out
	 * and removes it when the animation ends. When backToOpdsHome is set, it first drops the pages
	 * beneath while their home buttons are visible. This needs at least two pages on the stack,
	 * and it is a no-op while isInitContent is true.
	 */
	private void showSubContent(boolean show) {
		if(!isInitContent){
			final View vSubContent = subContents.get(subContents.size() - 1);
			View vContent = subContents.get(subContents.size() - 2);
			if(subContents.size() >= 3){
				prevContent = subContents.get(subContents.size() - 3);
			}
			if(show){		//移入下一个页面
				if(prevContent != null)
					prevContent.setVisibility(View.GONE);
				vSubContent.setVisibility(View.VISIBLE);
				// Removes the 10-pixel left inset that initSubContent gives new pages.
				vSubContent.setPadding(0, 0, 0, 0);
				vSubContent.startAnimation(animRightIn);
				animRightIn.setAnimationListener(new AnimationListenerImpl(){

					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						if(mControlTaskListener != null){
							mControlTaskListener.onExecuteTask();	//页面移动完成后再开始加载数据
						}
					}
				});
				vContent.startAnimation(animLeftOut);
			}else{						//返回前一个页面
				//一步直接返回资源中心列表
				if(backToOpdsHome){
					SubContentViewHolder holder = (SubContentViewHolder) vContent.getTag();
					// Each pass removes the current page and reads the new top of the stack, so
					// the loop ends at the first page whose home button is not visible.
					while(holder.btnOpdsHome.getVisibility() == View.VISIBLE){
						vContent.clearAnimation();
						removeSubContentView(vContent);
						vContent = subContents.get(subContents.size() - 1);
						holder = (SubContentViewHolder) vContent.getTag();
					}
					backToOpdsHome = false;
				}
				vSubContent.clearAnimation();
				vSubContent.startAnimation(animRightOut);
				animRightOut.setAnimationListener(new AnimationListenerImpl(){

					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						removeSubContentView(vSubContent);

						if(prevContent != null)
							prevContent.setVisibility(View.VISIBLE);
					}
				});
				vContent.startAnimation(animLeftIn);
			}
		}
	}

	/**
	 * Cancels the page's tasks and drops it from the stack right away, and clears isInitContent so
	 * animations and clicks work again. The view is removed from the container in a posted
	 * runnable, so that happens on a later main-thread pass, after the current callback returns.
	 */
	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
		clearSubContentData(holder);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				subscriptionContentConter.removeView(vSubContent);
			}
		});
		isInitContent = false;
		subContents.remove(vSubContent);
	}

	/* 
	 * 数据复位操作
	 */
	protected void clearSubContentData(SubContentViewHolder holder) {
		if(holder.opdsTask!= null && !holder.opdsTask.isCancelled()){
			holder.opdsTask.cancel(true);
		}
		if(holder.opdsLoadMoreTask!= null && !holder.opdsLoadMoreTask.isCancelled()){
			holder.opdsLoadMoreTask.cancel(true);
		}
		if(holder.opdsAdapter != null){
			holder.opdsAdapter.clear();
		}
		holder.loadingMore = false;

		holder.pbChannelWait= null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
		if(iReader != null){
			iReader.setNextpage(null);
		}
	}

	/**
	 * Per-page state, stored as the tag of both the page view and its list, so onScroll,
	 * getCurHolder and removeSubContentView can recover it from a view.
	 */
	private class SubContentViewHolder{
		RelativeLayout rlWaitMore;
		/**
		 * Rows after the first load, used by onScroll.
		 */
		int countCurPage;
		ImageView btnSearch;
		View tvSearch;
		ImageView btnBack;
		OpdsSiteAdapter opdsAdapter;
		TextView tvSubTitle;
		ListView lvContent;
		View pbChannelWait;
		/**
		 * Last next-page link seen; restored to iReader when the login dialog is cancelled during
		 * a load-more.
		 */
		Link nextPage;
		ContentCenterOpdsSiteLoadTask opdsLoadMoreTask;
		ContentCenterOpdsSiteLoadTask opdsTask;
		/**
		 * Set when the page is removed, so the search-path thread skips it.
		 */
		boolean isCanceled = false;
		/**
		 * Allows only one load-more at a time; set by onScroll and cleared when a page finishes
		 * with a next page or a login prompt is resolved.
		 */
		boolean loadingMore = false;
		Button btnOpdsHome;
	}

	/**
	 * Inflates a sublist page with a hidden footer wait indicator, routes its back button to
	 * onClick and its scrolling to onScroll. With isAdd it is added to the container and pushed on
	 * the stack. Without it, the view stays detached and only the holder is used, as the root page
	 * does.
	 */
	private SubContentViewHolder initSubContent(boolean isAdd) {
		SubContentViewHolder holder = new SubContentViewHolder();
		View vSubContent = LayoutInflater.from(this).inflate(R.layout.opds_center_sublist, null);
		vSubContent.setPadding(10, 0, 0, 0);

		holder.tvSubTitle = (TextView) vSubContent.findViewById(R.id.tvTitle);
		holder.btnOpdsHome = (Button) vSubContent.findViewById(R.id.btnOpdsHome);
		holder.lvContent = (ListView) vSubContent.findViewById(R.id.lvContent);
		holder.btnSearch = (ImageView) vSubContent.findViewById(R.id.btnSearch);
		holder.tvSearch = vSubContent.findViewById(R.id.tvSearch);
		holder.btnBack = (ImageView) vSubContent.findViewById(R.id.btnBack);
		holder.btnBack.setVisibility(View.VISIBLE);
		holder.btnBack.setOnClickListener(this);

		holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
		holder.pbChannelWait.setVisibility(View.VISIBLE);

		View footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, holder.lvContent, false);
		holder.rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button) footerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		holder.lvContent.addFooterView(footerView);
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(false);
		holder.lvContent.setOnScrollListener(this);

		vSubContent.setTag(holder);

		if(isAdd){
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}
		return holder;
	}


	/**
	 * With no saved login, both fields are reset to null so earlier credentials are not sent.
	 */
	protected void initIReaderLoginInfo() {
		OpdsLoginInfo loginInfo = getLoginInfo();
		if(loginInfo != null){
			iReader.setUsername(loginInfo.getUsername());
			iReader.setPasswd(loginInfo.getPassword());
		}else{
			iReader.setUsername(null);
			iReader.setPasswd(null);
		}
	}

	/**
	 * Creates the login DAO on first use; later code, such as the login dialog, relies on it
	 * existing. Records are keyed by the MD5 of the catalog root.
	 */
	private OpdsLoginInfo getLoginInfo() {
		if(loginInfoDao == null){
			loginInfoDao = new SqliteLibraryLoginInfoDao(context);
		}
		OpdsLoginInfo loginInfo = loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath()));
		return loginInfo;
	}


	/**
	 * Handler given to iReader. Message 1 carries a map with a "message" and the "path" that needs
	 * login; the path is passed as a String, so a successful login reloads it into the stored
	 * page. Message 2 shows a connection-failure toast.
	 */
	private class LocalLoginHandler extends Handler{
		private SubContentViewHolder holder;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				@SuppressWarnings("unchecked")
				Map<String, Object> loginRequest = (Map<String, Object>)msg.obj;
				showOpdsLoginAlert((String)loginRequest.get("message"), (String)loginRequest.get("path"), holder);
				break;
			case 2:
				ToastManager.showTextToast(context, "连接服务器失败");
				break;
			}
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	};


	/**
	 * object is either the tapped login Entry, which opens a new page, or a String path from
	 * LocalLoginHandler, which resumes the stored page. Cancelling in the String case reopens the
	 * load-more guard and restores the page's next-page link, so scrolling can try again.
	 */
	protected void showOpdsLoginAlert(String message,final Object object, final SubContentViewHolder holder ) {
		View view = getDialogContentView();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.opds_login_title);
		final EditText etUsername = (EditText)view.findViewById(R.id.myedit1);
		final EditText etPasswd = (EditText)view.findViewById(R.id.myedit2);
		if(lastUsername != null)
			etUsername.setText(lastUsername);
		if(lastPassword != null)
			etPasswd.setText(lastPassword);
		final CustomerDialog dialog = new CustomerDialog(context);
		if(message != null && !message.equals("")){
			dialog.setTitle(message);
		}
		dialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				btnOpdsLoginOnClick(object, holder, etUsername, etPasswd);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if(object instanceof String && holder != null){
					Log.e(TAG, "loading more is set to false");
					holder.loadingMore = false;
					iReader.setNextpage(holder.nextPage);
				}
				dialog.dismiss();
			}
		}).addContentView(view);
		dialog.show();
	}

	private View getDialogContentView(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_alert, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Empty fields return without saving, and the caller still dismisses the dialog. Otherwise the
	 * credentials are saved for this catalog, so loadOpdsSiteData's initIReaderLoginInfo picks
	 * them up. The path is then reloaded with isloadingMore set to "true", so the page's existing
	 * rows are kept.
	 */
	private void btnOpdsLoginOnClick(Object object, SubContentViewHolder holder,EditText etUsername,EditText etPasswd){

		String username = etUsername.getText().toString();
		String password = etPasswd.getText().toString();
		if(username == null || password== null
				|| username.equals("") || password.equals("")){
			return;
		}
		Log.i(TAG, "opds username:"+username);
		lastUsername = username;
		lastPassword = password;
		OpdsLoginInfo loginInfo = new OpdsLoginInfo(username, password, iReader.getInitPath(),Md5Util.strToMd5(iReader.getInitPath()));
		loginInfoDao.insertOrUpdate(loginInfo);
		if(object != null){
			if(object instanceof Entry){
				Entry curEntry = (Entry) object;
				loadOpdsSiteData(initOpdsSiteList(), curEntry.getLink().getLinkhref(), true, null);
				getCurHolder().tvSubTitle.setText(curEntry.getTitle());
			}else if(object instanceof String && holder != null){
				holder.loadingMore = false;
				holder.pbChannelWait.setVisibility(View.VISIBLE);
				loadOpdsSiteData(holder, (String)object, false, "true");
			}
		}
	}

	/**
	 * Top of the page stack; for the root page this is the holder set in onCreate.
	 */
	private SubContentViewHolder getCurHolder() {
		return (SubContentViewHolder) subContents.get(subContents.size()-1).getTag();
	}

	/**
	 * 先获取书籍的实际下载地址，再加入书架下载
	 * @param dataEntry
	 */
	private void downloadOpdsBook(final Entry dataEntry){
		if(!StringUtil.isEmpty(dataEntry.ssid)){
			final String taskId = dataEntry.ssid;
			OpdsBookDownloadUrlTask opdsUrlTask = new OpdsBookDownloadUrlTask(taskId, new AsyncTaskListenerImpl(){
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					dataEntry.state = 1;
					opdsContentAdapter.notifyDataSetChanged();
				}
				@Override
				public void onPostExecute(Object obj) {
					removeDealUrlTask(taskId);
					String downloadUrl = (String)obj;
					if(downloadUrl == null){
						dataEntry.state = 0;
						ToastManager.showTextToast(OpdsSiteActivity.this, R.string.downloading_error);
						opdsContentAdapter.notifyDataSetChanged();
					}else{
						String ext = null;
						if(downloadUrl!=null){
							int index = downloadUrl.lastIndexOf('.');
							if(index>-1){
								ext = downloadUrl.substring(index);
							}
						}
						int bookType = -1;
						if(ext != null){
							bookType = Book.getBookType(ext);
						}
						if(bookType == -1){
							bookType = getBookType(dataEntry.getLink());	//如果下载链接类型还是取不到，就按照OPDS协议给定的type来
						}
						final String bookUrl = downloadUrl;
						final String coverUrl = getCoverUrl(dataEntry);
						// Stored so the listener can find the cached cover; onStart recomputes it
						// from book.cover anyway.
						coverSSID = Md5Util.buildSsidByUrl(coverUrl);
						Book book = new Book();
						book.ssid = dataEntry.ssid;
						book.book_source = 2;
						book.title = dataEntry.getTitle() == null?"未知":dataEntry.getTitle();
						book.bookProtocol = bookUrl;
						book.bookType = bookType;
						book.cover = coverUrl;

						Log.i(TAG, "download opds\ntitle:"+dataEntry.getTitle()+"\nbookUrl:"+bookUrl+"\ncoverUrl:"+getCoverUrl(dataEntry)+"\ntype:"+bookType);

						// The statistics event and the go-to-shelf dialog follow only when the
						// task was queued.
						if(beginOPDSDownload(book, bookUrl)){
							StatWrapper.onDownloadBook(OpdsSiteActivity.this,NetUtil.encodeParams(book.toNameValuePairs()));
							showBookShelfDialog(R.string.already_add_to_bookshelf);
						}
					}
				}
			});
			dealUrlTaskList.add(opdsUrlTask);
			String bookUrl = getLinkUrl(dataEntry);
			opdsUrlTask.execute(bookUrl);
		}
	}

	/**
	 * Finds the last task with this id; when none matches, remove(null) leaves the list unchanged.
	 */
	private void removeDealUrlTask(String taskId) {
		OpdsBookDownloadUrlTask curUrlTask = null;
		for (OpdsBookDownloadUrlTask task : dealUrlTaskList) {
			if(task.getTaskId().equals(taskId)){
				curUrlTask = task;
			}
		}
		dealUrlTaskList.remove(curUrlTask);
	}


	/**
	 * Copies the entry into a BookInfo for the detail screen, with the author cleaned by
	 * dealAuthorname and the book type taken from the link's declared type.
	 */
	private void gotoBookDetailActivity(Entry item) {
		Intent intent = new Intent(this,OpdsBookDetailActivity.class);
		BookInfo bookInfo = new BookInfo();
		//设置书的路径,协议路径
		bookInfo.setBookPath(getLinkUrl(item));
		SearchResultInfo resultInfo = new SearchResultInfo();
		Log.e(TAG, "book title:"+item.getTitle());
		bookInfo.setTitle(item.getTitle() == null ? "未知" : item.getTitle());
		bookInfo.setAuthor(dealAuthorname(item.getAutorname()));
		bookInfo.setSummary(item.getContent() == null ? "" : item.getContent());
		resultInfo.setPdfUrl(getLinkUrl(item));
		bookInfo.setBookCover(getCoverUrl(item));
		bookInfo.setSsnum(item.ssid);
		bookInfo.setPublisher(item.getPublisher());
		bookInfo.setIssued(item.getIssued());
		intent.putExtra("type", OpdsBookDetailActivity.FROM_RSS_CONTENT_CENTER_OPDS);
		intent.putExtra("bookType", getBookType(item.getLink()));
		intent.putExtra("bookInfo", bookInfo);
		startActivityForResult(intent, GOTOBOOKSHELF_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail-download result queues the returned book, just like the add-to-shelf button.
		if(requestCode == ACTIVITY_DOWNLOAD_OPDS){
			if(resultCode == RESULT_OK){
				Book book = data.getParcelableExtra("book");
				String bookUrl = data.getStringExtra("bookUrl");
				if(beginOPDSDownload(book, bookUrl)){
					showBookShelfDialog(R.string.already_add_to_bookshelf);
				}
			}
		}else if(requestCode == GOTOSEARCH_REQUEST_CODE && resultCode == RESULT_OK){
			String searchPath = data.getStringExtra("searchPath");
			if(searchPath != null){
				// Search results open as a new pushed page, loaded after the slide-in animation.
				loadOpdsSiteData(initOpdsSiteList(), searchPath, true, null);
				getCurHolder().tvSubTitle.setText("搜索结果");
			}
		}
	}
	private void showBookShelfDialog(int message) {
		new CustomerDialog(this).setMessage(message).setPositiveButton(
				R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				}).setNegativeButton(R.string.i_know, null).show();
	}

	/**
	 * CLEAR_TOP brings an existing bookshelf activity forward and finishes the activities above it
	 * in the task.
	 */
	private void gotoBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * 开始书籍下载及下载状态变化后触发的事件
	 */
	class BookDownloadListener extends DownloadListenerImpl {

		private Book book;

		public BookDownloadListener(Book book) {
			this.book = book;
		}

		@Override
		public void onStart(final String id) {
			// 复制封面到书籍路径
			coverSSID = Md5Util.buildSsidByUrl(book.cover);
			copyOpdsCover2BookFolder(id);
			opdsContentAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPending(final String id) {
			super.onPending(id);
			// A pending download is treated like a started one, so the cover is copied early.
			onStart(id);
		}
		@Override
		public void onProgress(final String id, final long existLength,
				final long totalLength, final long speed) {
		}

		@Override
		public void onError(final String id, final Throwable error) {
			// A file that already exists counts as a finished download; all other errors are
			// ignored.
			if (error instanceof FileAlreadyExistException) {
				onCompleted(id);
			}
		}
		@Override
		public void onCancel(final String id) {
		}
		@Override
		public void onCompleted(final String id) {
			book.completed = 1;
			shelfDao.updateCompletedFlag(book.ssid);
			// The adapter refresh goes through the main-thread handler, and the broadcast with the
			// download id reaches bookDownLoadedReceiver.
			handler.obtainMessage(DOWNLOAD_COMPLETED).sendToTarget();
			//下载完毕，通知刷新UI
			Intent intent = new Intent();
			intent.setAction(BOOK_DOWNLOADED);
			intent.putExtra("ssid", id);
			sendBroadcast(intent);

		}
	}

	/**
	 * Refreshes only the latest subpage's adapter, which is null until the first subpage is built.
	 */
	private BroadcastReceiver bookDownLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(BOOK_DOWNLOADED)) {
				if (opdsContentAdapter == null) {
					return;
				}
				opdsContentAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Message code sent by BookDownloadListener.onCompleted and handled by the handler below.
	 */
	private static final int DOWNLOAD_COMPLETED = 1;
	
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == DOWNLOAD_COMPLETED) {
				opdsContentAdapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * Returns false only when the book has no ssid. The global login fields are cleared first,
	 * then set from every saved login whose catalog host matches the book's protocol URL, so the
	 * last match wins. The book gets the preferred classification and the download URL, and is
	 * queued with those credentials.
	 */
	private boolean beginOPDSDownload(Book book,String bookUrl){
		StatWrapper.onOpenBookShelf(this);
		if(!TextUtils.isEmpty(book.ssid)){
			//按书籍地址匹配已保存的OPDS登录信息
			if(loginInfoDao == null){
				loginInfoDao = new SqliteLibraryLoginInfoDao(this);
			}
			List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
			ConstantModule.LoginName = null;
			ConstantModule.LoginPw = null;
			for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
				if(isSameSiteHost(opdsLoginInfo.getMainUrl(), book.bookProtocol)){
					ConstantModule.LoginName = opdsLoginInfo.getUsername();
					ConstantModule.LoginPw = opdsLoginInfo.getPassword();
				}
			}

			book.classify = preferences.getString("classify", null);
			book.pdzUrl = bookUrl;

			bookDownloadListener = new BookDownloadListener(book);

			String userAgent = ConstantModule.USER_AGENT;
			String loginName = ConstantModule.LoginName;
			String loginPw = ConstantModule.LoginPw;
			bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener,userAgent, loginName, loginPw);
			L.i(TAG, "beginOPDSDownload "+userAgent+", "+loginName);
			return true;
		}
		return false;
	}
	
	
	private static boolean isSameSiteHost(String mainUrl, String bookUrl) {
		if(mainUrl == null || bookUrl == null){
			return false;
		}
		String mainHost = Uri.parse(mainUrl).getHost();
		String bookHost = Uri.parse(bookUrl).getHost();
		if(mainHost == null || bookHost == null){
			return false;
		}
		mainHost = mainHost.toLowerCase(Locale.US);
		bookHost = bookHost.toLowerCase(Locale.US);
		String domain = mainHost.startsWith("www.") ? mainHost.substring(4) : mainHost;
		return bookHost.equals(mainHost) || bookHost.equals(domain) || bookHost.endsWith("." + domain);
	}

	//下载开始后单独保存OPDS图书的封面到书籍目录
	private void copyOpdsCover2BookFolder(final String id) {
		String coverPathFrom = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(coverSSID));
		File coverFileTo = UtilBookFileCover.getCoverFile(id);
		File coverFileFrom = new File(coverPathFrom);
		if (!coverFileTo.getParentFile().exists()) {
			coverFileTo.getParentFile().mkdir();
		}
		// 封面不存在,复制临时的封面
		if (!coverFileTo.exists() && coverFileFrom.exists()) {
			FileManager fileManager = new FileManager();
			fileManager.copyFile(coverFileFrom,
					coverFileTo.getParentFile(), coverFileTo.getName());
		}
	}
	/**
	 * Receives GetSearchPathThread's result on the main thread. The found case shows the holder's
	 * search button and label, and stores the path in the record keyed by the MD5 of the static
	 * IReader.path when it differs. The not-found case hides them. Both cases do nothing once the
	 * activity is finishing.
	 */
	private class GetSearchPathHandler extends Handler{
		public static final int HAS_SEARCH_PATH = 1;
		public static final int NOT_HAS_SEARCH_PATH = 2;
		private SubContentViewHolder holder;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			case HAS_SEARCH_PATH:
				if(isFinishing()){
					break;
				}
				getHolder().btnSearch.setVisibility(View.VISIBLE);
				getHolder().tvSearch.setVisibility(View.VISIBLE);
				if(msg.obj != null){
					OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(IReader.path));
					if(libraryInfo != null){
						if(libraryInfo.getSearchUrl() == null || !libraryInfo.getSearchUrl().equals(msg.obj)){
							libraryInfo.setSearchUrl((String) msg.obj);
							libraryDao.update(libraryInfo);
						}
					}
				}
				break;
			case NOT_HAS_SEARCH_PATH:
				if(isFinishing()){
					break;
				}
				getHolder().btnSearch.setVisibility(View.GONE);
				getHolder().tvSearch.setVisibility(View.GONE);
				break;
			}
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
		private SubContentViewHolder getHolder() {
			return holder;
		}
	}

	/**
	 * 用于获取搜索链接
	 */
	public class GetSearchPathThread extends Thread{
		private Handler handler;
		private SubContentViewHolder holder;
		@Override
		public void run() {
			super.run();
			// 有搜索链接则显示搜索按钮，没有则隐藏
			String searchPath = iReader.getSearchpath();
			if (searchPath != null && !searchPath.equals("") && holder!=null && !holder.isCanceled) {
				handler.obtainMessage(GetSearchPathHandler.HAS_SEARCH_PATH, searchPath).sendToTarget();
			} else if (holder != null && !holder.isCanceled) {
				handler.sendEmptyMessage(GetSearchPathHandler.NOT_HAS_SEARCH_PATH);
			}
		}

		public void setHandler(Handler getSearchPathHandler) {
			handler = getSearchPathHandler;
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	}



	
	
	/*****************************************************
	 *          以下为listView   滚动监听    加载数据事件
	 *****************************************************/
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		if(holder != null && totalItemCount > 1 
				&& (firstVisibleItem > 0 || (totalItemCount - 1) == holder.countCurPage) 
				&& visibleItemCount + firstVisibleItem == totalItemCount
				&& !holder.loadingMore){
			holder.loadingMore = true;
			loadMoreOpds(holder);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Appends the page at iReader's next-page link and shows the footer indicator while loading.
	 * Without a link it does nothing, and the guard set by onScroll stays set. The guard reopens
	 * only when another next page is reported.
	 */
	public void loadMoreOpds(final SubContentViewHolder holder){
		if(iReader != null && iReader.getNextpage() != null
				&& iReader.getNextpage().getLinkhref() != null){
			holder.rlWaitMore.setVisibility(View.VISIBLE);
			final ContentCenterOpdsSiteLoadTask opdsLoadTask = new ContentCenterOpdsSiteLoadTask(context);
			opdsLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onUpdateProgress(Object obj) {
					opdsOnUpdateProgress(holder, obj);
				}
				@Override
				public void onPostExecute(Object obj) {
					holder.opdsAdapter.notifyDataSetChanged();
					if(iReader.getNextpage() != null){
						L.i(TAG, "has more data : "+iReader.getNextpage().getLinkhref());
						holder.loadingMore = false;
					}
					holder.rlWaitMore.setVisibility(View.GONE);
				}
			});
			holder.opdsLoadMoreTask = opdsLoadTask;
			initIReaderLoginInfo();
			opdsLoadTask.setIReader(iReader);
			opdsLoginHandler.setHolder(holder);
			L.i(TAG, "has more page!");
			opdsLoadTask.execute(iReader.getNextpage().getLinkhref());
		}
	}
	
	/**
	 * 网络检查
	 */
	protected boolean noNetwork(){
		boolean hasNetwork = NetUtil.checkNetwork(context);
		if(!hasNetwork){
			ToastManager.showNoNetWorkMessage(context);
		}
		return !hasNetwork;
	}
	
	/**
	 * 提取coverurl
	 * @param item
	 * @return
	 */
	private String getCoverUrl(Entry item) {
		String coverUrl;
		if(item.getBookcover() != null && item.getBookcover().getLinkhref() != null){
			coverUrl = item.getBookcover().getLinkhref();
		}else{
			Log.e(TAG, "error! book cover url is null!");
			coverUrl = "";
		}
		return coverUrl;
	}
	
	/**
	 * 提取linkurl
	 * @param item
	 * @return
	 */
	private String getLinkUrl(Entry item) {
		return item.getLink() == null ? "" :( item.getLink().getLinkhref() == null ? "" : item.getLink().getLinkhref());
	}
	
	/**
	 * 作者名为空，赋值未知，并去除作者名中不合法字符
	 * @param autorname
	 * @return
	 */
	private String dealAuthorname(String autorname) {
		if(autorname == null){
			autorname = "未知";
		}else{
			int subIndex = autorname.indexOf("http:");
			if (subIndex!=-1) {
				autorname = autorname.substring(0, subIndex);
			}
		}
		return autorname;
	}
	
	/**
	 * 根据链接判断书的类型
	 * @param bookLink
	 * @return 书的ext整型
	 */
	private int getBookType(Link bookLink) {
		int defaultResult  = 1;
		if (bookLink == null
				|| StringUtil.isEmpty(bookLink.getLinktype())) {
			return defaultResult;
		}
		for (int i = 0; i < Book.exts.length; i++) {
			L.i(TAG, "book for download type:"+bookLink.getLinktype());
			if(bookLink.getLinktype().contains(Book.exts[i].substring(1))){
				return (i< 6 ? i : defaultResult);
			}
		}
		return defaultResult;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the latest subpage on return, so download state changes made meanwhile show up.
		if (opdsContentAdapter!= null) {
			opdsContentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Releases resources in order: closes both DAOs, unregisters the receiver, detaches the latest
	 * download listener and destroys the provider, then cancels unfinished download-URL tasks.
	 */
	@Override
	protected void onDestroy() {

		if(loginInfoDao != null){
			loginInfoDao.close();
		}
		if(libraryDao != null){
			libraryDao.close();
		}
		
		unregisterReceiver(bookDownLoadedReceiver);
		if (bookDownloadListener != null)
		{
			String taskId = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(taskId, bookDownloadListener);
		}
		bookDownloadProvider.destroy();
		if (dealUrlTaskList!= null && dealUrlTaskList.size() > 0) {
			for (OpdsBookDownloadUrlTask task : dealUrlTaskList) {
				if (task != null && !task.isFinished()) {
					task.cancel(true);
				}
			}
		}
		super.onDestroy();
	}

}

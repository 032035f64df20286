/*
 * Shows the details of one catalog book and lets the user download it, open it for reading or
 * share it. The activity only hosts OpdsBookDetailFragment and passes the BookInfo from its intent
 * into the fragment's arguments. On activity creation the fragment reads BookInfo, fills the
 * views, loads the cover and sets up the download provider, the broadcast receiver and the share
 * popup. Each onResume looks the book up on the shelf to choose which button to show: download,
 * downloading or read. A download first resolves the book URL in OpdsBookDownloadUrlTask, then
 * hands the Book to BookDownloadProvider with a BookDownloadListener that switches the buttons and
 * broadcasts BOOK_DOWNLOADED.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.bookshelf.util.StorageUtils;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.logic.OpdsBookDownloadUrlTask;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

/**
 * Host activity whose only content is the detail fragment placed in android.R.id.content.
 */
public class OpdsBookDetailActivity extends DefaultFragmentActivity {

	/**
	 * Broadcast action sent by BookDownloadListener.onCompleted with the book id in the "ssid"
	 * extra. The fragment also registers for it, so it receives its own broadcasts.
	 */
	public static final String BOOK_DOWNLOADED = "com.superlib.opdsbookdetail.downloaded";
	public static final int FROM_BOOK_STORE = 4;
	public static final int FROM_RSS_CONTENT_CENTER_OPDS = 2;
	/**
	 * Edge length in pixels of the square thumbnail that getTheShareBean scales the cached cover
	 * down to.
	 */
	public static final int THUMB_SIZE = 50;
	/**
	 * Key used both for the launching intent's extra and for the fragment's arguments bundle.
	 */
	public static String BOOK_INFO = "bookInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the FragmentManager restores the existing fragment, so a new one is
		// added only on a first start.
		if (fm.findFragmentById(android.R.id.content) == null) {
			OpdsBookDetailFragment fragment = new OpdsBookDetailFragment();
			Bundle bundle = new Bundle();
			// Callers must supply this extra, because configViews reads bookInfo fields without a
			// null check.
			BookInfo bookInfo = getIntent().getParcelableExtra(BOOK_INFO);
			bundle.putParcelable(BOOK_INFO, bookInfo);
			fragment.setArguments(bundle);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with StatWrapper.onResume below, so statistics see each visible period of this
		// screen.
		StatWrapper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}
	public void onBackPressed() {
		// finish runs before overridePendingTransition so the custom exit animation applies to
		// this close. finish also sets RESULT_OK.
		finish();
		overridePendingTransition(R.anim.scale_in_left,
				R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// The result is OK however the user leaves, so the caller cannot tell whether anything was
		// downloaded.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fragment that holds all page state. Views come from initView, data from initData, and async
	 * work is cancelled or detached in onDestroy.
	 */
	public static class OpdsBookDetailFragment extends RoboFragment implements
			View.OnClickListener {

		protected static final int PATH_REQUEST = 0;
		/**
		 * Created lazily in beginOPDSDownload and closed in onDestroy only if it was ever created.
		 */
		private SqliteLibraryLoginInfoDao loginInfoDao;
		protected String pageNum;
		/**
		 * Filled in by RoboGuice from a binding named "uniqueId" before onActivityCreated runs.
		 */
		@Inject
		@Named("uniqueId")
		public String uniqueId;

		@Inject
		public SharedPreferences preferences;

		@Inject
		public IBookDao bookDao;

		@Inject
		public IShelfDao shelfDao;

		Context mContext;
		private ImageView ivShare;
		private LinearLayout llContent;
		View pbWait;
		ProgressDialog progressDlg;

		ImageView ivCover;
		private TextView tvAuthor;
		private TextView tvData;
		private RelativeLayout rlTop;
		private TextView tvIsbn;
		private TextView tvPages;
		private TextView tvPublisher;
		private TextView tvTitle;
		Button btnDownload;
		Button btnDownloaded;
		private TextView tvContentData;

		Button btnRead;

		protected List<NameValuePair> params;
		/**
		 * Shelf id of this book. isDownload and the listener's onStart and onCompleted set it, and
		 * the read button does nothing while it is empty.
		 */
		String bookSsid;
		int bookType;
		String content;

		private RelativeLayout rlDownload;

		/** 封面图索引 */
		private int coverSSID;
		/**
		 * Created in initData on the main thread. The download listener posts its delayed UI
		 * runnables through it.
		 */
		private BookDetailHandler mHandler;
		/** 图书 **/
		BookInfo bookInfo;
		private View rootView;

		private SSImageLoader mImageLoader = SSImageLoader.getInstance();
		private WxClientApi weiXinClient;
		private SharePopupWindow sharePopup;
		boolean chinese = true;

		/**
		 * Only one URL task is kept; startOpdsDownload starts a new one only when this is null or
		 * finished.
		 */
		OpdsBookDownloadUrlTask opdsUrlTask;

		BookDownloadProvider bookDownloadProvider;
		BookDownloadListener bookDownloadListener;
		RunInBackgroundTask runTask;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// mContext is the hosting activity. It is used later for toasts, broadcasts and the
			// receiver unregister in onDestroy.
			mContext = getActivity();
			weiXinClient = WxClientApi.getInstance(mContext);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflating with a null parent means the layout root's own layout params are not
			// resolved against the container.
			rootView = inflater.inflate(R.layout.book_detail_opds, null);
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onResume() {
			super.onResume();
			// The shelf state is re-checked each time the page comes back, for example after
			// reading. Books without a download path keep the state configViews gave them.
			if (bookInfo != null
					&& !TextUtils.isEmpty(bookInfo.getBookPath())) {
				isDownload();
			}
		}

		@Override
		public void onDestroy() {
			if (loginInfoDao != null) {
				loginInfoDao.close();
			}
			// Undoes the registerReceiver in onActivityCreated; mContext and getActivity() are the
			// same activity here.
			mContext.unregisterReceiver(downloadedReceiver);

			if (bookDownloadListener != null) {
				// The listener is removed under the book's ssid as the task id before the provider
				// itself is destroyed.
				String taskId = String.valueOf(bookDownloadListener.book.ssid);
				bookDownloadProvider.removeListener(taskId,
						bookDownloadListener);
			}
			bookDownloadProvider.destroy();

			// Cancelling unfinished tasks keeps their callbacks from touching views of a destroyed
			// fragment.
			if (opdsUrlTask != null && !opdsUrlTask.isFinished()) {
				opdsUrlTask.cancel(true);
			}
			if (runTask != null && !runTask.isFinished()) {
				runTask.cancel(true);
			}
			super.onDestroy();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The order matters. initData sets bookInfo, which configViews reads. initView finds
			// the views that configViews, setGestureListener and initListeners use.
			initData();
			initView();
			configViews();
			setGestureListener();
			initListeners();

			IntentFilter filter = new IntentFilter();
			filter.addAction(BOOK_DOWNLOADED);
			getActivity().registerReceiver(downloadedReceiver,
					filter);

			// The provider is created here, after the views, and is only used once a download
			// starts or in onDestroy.
			bookDownloadProvider = new BookDownloadProvider();
			bookDownloadProvider.bridge(getActivity());

			// Not cancelable, so the dialog closes only through the handler or the delayed dismiss
			// runnable in onReadBook.
			progressDlg = new ProgressDialog(getActivity());
			progressDlg.setCancelable(false);

			// shareListener is a field initialized when the fragment is constructed, so it is
			// ready at this point.
			sharePopup = new SharePopupWindow(getActivity(), shareListener);
		}

		protected void initListeners() {
			btnDownload.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			btnRead.setOnClickListener(this);
		}

		protected void initData() {
			mHandler = new BookDetailHandler();
			// bookInfo is the Parcelable the activity put under BOOK_INFO.
			bookInfo = getArguments().getParcelable(BOOK_INFO);
		}

		private GestureDetector gestureDetector;
		private GestureRelativeLayout grlContainer;

		private void setGestureListener() {
			// Flings on the root container go to OpdsBookDetailFlingListener, which gets this
			// fragment.
			gestureDetector = new GestureDetector(mContext,
					new OpdsBookDetailFlingListener(this, mContext));
			grlContainer.setGestureDetector(gestureDetector);

		}

		private void initView() {
			// rootView must already come from onCreateView; every lookup below reads from it.
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);
			tvTitle = (TextView) rootView.findViewById(R.id.tvBookTitle);
			ivCover = (ImageView) rootView.findViewById(R.id.ivBookCover);
			ivCover.setVisibility(View.VISIBLE);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvBookAuthor);
			tvData = (TextView) rootView.findViewById(R.id.tvBookData);
			tvIsbn = (TextView) rootView.findViewById(R.id.tvBookIsbn);
			tvPages = (TextView) rootView.findViewById(R.id.tvBookPages);
			tvPublisher = (TextView) rootView.findViewById(R.id.tvBookPress);
			btnDownload = (Button) rootView.findViewById(R.id.btnDownload);
			btnDownloaded = (Button) rootView.findViewById(R.id.btnDownloaded);
			btnRead = (Button) rootView.findViewById(R.id.btnRead);

			tvContentData = (TextView) rootView
					.findViewById(R.id.tvContentData);
			llContent = (LinearLayout) rootView
					.findViewById(R.id.llSummaryContent);
			rlDownload = (RelativeLayout) rootView
					.findViewById(R.id.rlDownload);
			rlTop = (RelativeLayout) rootView.findViewById(R.id.rlTop);

			pbWait = rootView.findViewById(R.id.pbWait);
			ivShare = (ImageView) rootView.findViewById(R.id.book_read_share);
			ivShare.setEnabled(true);
		}

		protected void configViews() {
			// Each text line gets a label and falls back to the "unknown" string. For example, a
			// null issue date shows as the publish date label, a space and "unknown".
			if (bookInfo.getTitle() != null) {
				setTitleAndDownloadBtnLayoutByTitleLength(bookInfo.getTitle());
			}
			if (bookInfo.getAuthor() != null) {
				setTextView(tvAuthor, getOpdsAuthor());
			}
			setTextView(tvData, getString(R.string.publishDate) + " "
					+ getStringContent(bookInfo.getIssued()));
			setTextView(tvIsbn, getString(R.string.isbn) + " "
					+ getStringContent(bookInfo.getIsbn()));
			// A page count of zero or below is shown as unknown.
			if (bookInfo.getPageNum() > 0) {
				tvPages.setText(getString(R.string.pagenum) + bookInfo.getPageNum());
			} else {
				tvPages.setText(getString(R.string.pagenum) + getString(R.string.unknown));
			}
			setTextView(tvPublisher, getString(R.string.publisher) + " "
					+ getStringContent(bookInfo.getPublisher()));
			llContent.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(bookInfo.getSummary())) {
				// Concatenating the Spanned result with a String keeps only its plain text, with
				// four spaces as an indent. An empty summary hides the whole summary block.
				tvContentData.setText("    "
						+ Html.fromHtml(bookInfo.getSummary()));
			} else {
				llContent.setVisibility(View.GONE);
			}
			// coverSSID is derived from the cover URL only when the URL is valid; otherwise it
			// keeps its default of 0. The cover cache path is built from it.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				coverSSID = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
			}
			setIvDrawableByImageInstance();
			// Without a download path the download button is hidden, and onResume never calls
			// isDownload.
			if (TextUtils.isEmpty(bookInfo.getBookPath())) {
				btnDownload.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * 设置标题和下载按钮布局样式，根据标题长度分单行和双行
		 * 
		 * @param title
		 */
		private void setTitleAndDownloadBtnLayoutByTitleLength(String title) {
			if (StringUtil.isEmpty(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				// Estimates how many title characters fit, treating each character as titlePx
				// wide. Example: 1080 px wide, scale 3: titlePx 72, margin 60, rlWidth 4*48+18 =
				// 210. One line beside the button fits (1080-210-60)/72 = 11, a full line fits
				// 1020/72 = 14, and two lines fit 25.
				int screenWidth = DisplayUtil
						.getScreenWidthInPx(mContext);
				int titlePx = DisplayUtil.sp2px(mContext, 24);
				int margin = DisplayUtil.dp2px(mContext, 20);
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlDownload
						.getLayoutParams();
				// Approximate width of the download area: four 16sp characters plus 6dp.
				int rlWidth = 4
						* DisplayUtil.sp2px(mContext, 16)
						+ DisplayUtil.dp2px(mContext, 6);
				int sigleLineContentLength = (screenWidth - rlWidth - margin)
						/ titlePx;
				int sigleLineMaxLength = (screenWidth - margin) / titlePx;
				int doubleLineMaxLength = sigleLineMaxLength
						+ sigleLineContentLength;

				// A title that fits beside the button stays on one line, and both title and button
				// are centered vertically.
				if (title.length() <= sigleLineContentLength) {
					rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
					rlDownload.setLayoutParams(rlParams);
					RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvTitle
							.getLayoutParams();
					tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
					tvTitle.setLayoutParams(tvParams);

				} else {
					//设置rlTop的高度
					ViewGroup.LayoutParams rlTopParams = rlTop.getLayoutParams();
					// The top area is made tall enough for two lines: 16sp, one title line, 20dp
					// and half a title line.
					rlTopParams.height = DisplayUtil
							.sp2px(mContext, 16)
							+ titlePx
							+ DisplayUtil.dp2px(mContext, 20)
							+ titlePx / 2;
					rlTop.setLayoutParams(rlTopParams);

					if (title.length() > doubleLineMaxLength) {
						// Keeps doubleLineMaxLength - 1 characters plus "...". With the numbers
						// above, a 30-character title becomes 24 characters and "...".
						title = title.substring(0, doubleLineMaxLength - 1)
								+ "...";
					}
					RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvTitle
							.getLayoutParams();
					tvParams.topMargin = DisplayUtil.dp2px(mContext, 2);
					tvTitle.setLayoutParams(tvParams);

					// On two lines the button moves to the bottom of its parent, 6dp above the
					// edge.
					rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlParams.bottomMargin = DisplayUtil.dp2px(mContext, 6);
					rlDownload.setLayoutParams(rlParams);
				}
				tvTitle.setText(title);
			}
		}

		/**
		 * An empty value leaves the view unchanged, including its visibility from the layout.
		 */
		private void setTextView(TextView tv, String content) {
			if (!StringUtil.isEmpty(content)) {
				tv.setText(content);
				tv.setVisibility(View.VISIBLE);
			}
		}

		private String getStringContent(String content) {
			// Turns null or empty into the "unknown" string, so the labeled lines in configViews
			// are never empty.
			return StringUtil.isEmpty(content) ? getString(R.string.unknown)
					: content;
		}

		protected void setIvDrawableByImageInstance() {
			// Tries the locally cached cover first, synchronously, at 92x132dp. On a miss it loads
			// the cover URL asynchronously, giving OpdsBookDetailCoverListener the same local
			// path.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				String coverPath = ResourcePathGenerator
						.getLocalOpdsCoverPath(String.valueOf(coverSSID));
				Bitmap bitmap = mImageLoader.loadLocalImageSync(coverPath,
						new ImageSize(DisplayUtil.dp2px(mContext, 92),
								DisplayUtil.dp2px(mContext, 132)));
				if (bitmap != null) {
					ivCover.setImageBitmap(bitmap);
					ivCover.setBackgroundResource(R.drawable.default_cover_bg);
					ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					mImageLoader.loadImage(
							bookInfo.getBookCover(),
							new ImageSize(DisplayUtil.dp2px(mContext, 92),
									DisplayUtil.dp2px(mContext, 132)), null,
							new OpdsBookDetailCoverListener(this, coverPath), null);

				}
			}
		}

		/**
		 * Runs on the main thread that created it in initData.
		 */
		@SuppressLint("HandlerLeak")
		class BookDetailHandler extends Handler {
			private static final int RECOMMEND_BUY_OK = 3;
			private static final int DOWNLOAD_COMPLETED = 4;

			@Override
			public void handleMessage(Message msg) {
				String strMsg;
				switch (msg.what) {
				case RECOMMEND_BUY_OK:
					strMsg = (String) msg.obj;
					// Closes the progress dialog, then shows the text carried in msg.obj.
					progressDlg.dismiss();
					ToastManager.showTextToast(mContext, strMsg);
					break;
				case DOWNLOAD_COMPLETED:
					// Completion only logs here; the listener itself updates the UI.
					Log.d("wsg", "onCompleted()");
					break;
				}
			}
		}

		private String getOpdsAuthor() {
			// Called only when getAuthor is non-null. Removes newlines and tabs, and adds the
			// author label unless the text already contains the Chinese word for author.
			String author = bookInfo.getAuthor().replaceAll("\n|\t", "");
			if (!author.contains("作者")) {
				author = getResources().getString(R.string.deatil_autor) + " "
						+ author;
			}
			return author;
		}

		/**
		 * Download callbacks for one Book. Every UI step is guarded by isActivityFinishing,
		 * because callbacks can arrive after the page is closed.
		 */
		class BookDownloadListener extends DownloadListenerImpl {
			/**
			 * Gives helper classes such as OpdsBookDetailShowDownloading a handle on the enclosing
			 * fragment.
			 */
			final OpdsBookDetailFragment fragment = OpdsBookDetailFragment.this;
			private Book book;

			public BookDownloadListener(Book book) {
				this.book = book;
			}

			@Override
			public void onStart(String id) {
				Log.d("wsg", "onStart()");
				bookSsid = id;
				// The cover is copied into the book folder as soon as the download starts, before
				// the downloading state appears 300 ms later.
				copyOpdsCover2BookFolder();

				if (!isActivityFinishing()) {
					mHandler.postDelayed(new OpdsBookDetailShowDownloading(this), 300);
				}
			}

			@Override
			public void onCancel(String id) {

			}

			@Override
			public void onProgress(String id, long existLength,
					long totalLength, long speed) {

			}

			@Override
			public void onCompleted(String id) {
				bookSsid = id;
				// Broadcasts BOOK_DOWNLOADED with the id, then shows the downloaded text and
				// switches to the read state after 500 ms.
				mHandler.obtainMessage(BookDetailHandler.DOWNLOAD_COMPLETED).sendToTarget();
				Intent intent = new Intent();
				intent.setAction(BOOK_DOWNLOADED);
				intent.putExtra("ssid", id);
				mContext.sendBroadcast(intent);

				if (!isActivityFinishing()) {
					btnDownloaded.setText(R.string.downloaded);
					mHandler.postDelayed(new OpdsBookDetailShowRead(this), 500);
				}
			}

			@Override
			public void onError(String id, Throwable error) {
				// A file that already exists counts as a finished download, so the page moves to
				// the read state instead of showing an error.
				if (error instanceof FileAlreadyExistException) {
					onCompleted(id);
				} else if (!isActivityFinishing()) {
					ToastManager.showTextToast(mContext, R.string.downloading_error);
				}
			}

			@Override
			public void onPending(String id) {
				super.onPending(id);
				// A queued task is shown exactly like a started one.
				this.onStart(id);
			}

		}

		/**
		 * Picks one of three states. A completed shelf book (completed == 1) shows read. An
		 * unfinished one shows downloading and reattaches in the background. A book not on the
		 * shelf but with an ssnum shows download. Without an ssnum the buttons are left as they
		 * are.
		 */
		private void isDownload() {

			Book book = findOnShelf(bookInfo.getSsnum(), bookInfo.getDxid());
			if (book != null) {
				bookSsid = book.ssid;
				btnDownload.setVisibility(View.INVISIBLE);
				if (book.completed == 1) {
					btnDownloaded.setVisibility(View.INVISIBLE);
					
					btnRead.setVisibility(View.VISIBLE);
				} else {

					btnDownloaded.setText(R.string.book_downloading);
					btnDownloaded.setVisibility(View.VISIBLE);
					
					btnRead.setVisibility(View.INVISIBLE);

					// Only one background reattach runs at a time. It is built from
					// OpdsBookDetailSleepCallBack and OpdsBookDetailReattachListener, which
					// receives the shelf Book.
					if (runTask == null || runTask.isFinished()) {
						runTask = new RunInBackgroundTask();
						runTask.setRunCallBack(new OpdsBookDetailSleepCallBack(this));
						runTask.setAsyncTaskListener(new OpdsBookDetailReattachListener(this, book));
						runTask.execute();
					}
				}

			} else if (!TextUtils.isEmpty(bookInfo.getSsnum())) {
				btnDownloaded.setVisibility(View.INVISIBLE);
				btnDownload.setVisibility(View.VISIBLE);
				btnRead.setVisibility(View.INVISIBLE);

			}
		}

		private Book findOnShelf(String ssid, String dxid) {
			// Returns null if the DAOs were not injected. The dxid is preferred over the ssid,
			// matching the folder choice in copyOpdsCover2BookFolder.
			if (shelfDao != null && bookDao != null) {
				if (dxid != null && shelfDao.isExist(dxid)) {// 先判断是否存在dxid
					return shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
				} else if (shelfDao.isExist(ssid)) {// 再判断是否存在ssid
					return shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
				}
			}
			return null;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The ids are tested with separate ifs, but a view has one id, so only one branch runs
			// per click.
			if (id == R.id.btnDownload) {// 下载点击事件
				if (!StringUtil.isEmpty(bookInfo.getBookPath())) {
					startOpdsDownload();
				}
			}
			if (id == R.id.book_read_share) {// 分享
				sharePopup.show();
			}
			if (id == R.id.btnRead) {// 阅读点击事件
				if (!TextUtils.isEmpty(bookSsid)) {
					// The read branch looks the book up by the stored shelf id only, not by dxid.
					Book book = findOnShelf(bookSsid);
					if (book != null)
						onReadBook(book);// 阅读
				}
			}
		}

		private Book findOnShelf(String ssid) {
			Book book = null;
			// 1判断是否存在此书
			if (shelfDao.isExist(ssid)) {
				book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
			}
			return book;
		}

		private void startOpdsDownload() {
			// Repeated taps while a URL lookup is running start nothing new.
			if (this.opdsUrlTask == null || this.opdsUrlTask.isFinished()) {
				opdsUrlTask = new OpdsBookDownloadUrlTask(
						"", new OpdsBookDetailDownloadUrlListener(this));
				opdsUrlTask.execute(bookInfo.getBookPath());
			}
		}

		protected String getDownloadUrl(String downUrl) {
			// Re-encodes everything after the last "coverurl=" (9 characters, hence index + 9) as
			// GB2312 form data. Example: "x?coverurl=a b&c=1" becomes "x?coverurl=a+b%26c%3D1", so
			// any later parameters become part of that value. URLs without the marker are returned
			// unchanged.
			int index = downUrl.lastIndexOf("coverurl=");
			if (index != -1) {
				int length = downUrl.length();
				String beforIndex = downUrl.substring(0, index + 9);
				String afterIndex = downUrl.substring(index + 9, length);

				StringBuffer beforeBuffer = new StringBuffer(beforIndex);
				String encoded = null;
				try {
					encoded = URLEncoder.encode(afterIndex, "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				StringBuffer resultBuffer = beforeBuffer.append(encoded);

				downUrl = resultBuffer.toString();
			}
			return downUrl;
		}

		final boolean isActivityFinishing() {
			// True once the fragment has no activity, its activity is finishing or it is detached.
			// Async callbacks use it before touching views.
			return getActivity() == null || getActivity().isFinishing()
					|| isDetached();
		}

		final void showBookShelfDialog(int message) {
			if (!isActivityFinishing()) {
				// Offers a button to jump to the bookshelf; the other button just closes the
				// dialog.
				new CustomerDialog(getActivity())
						.setMessage(message)
						.setPositiveButton(R.string.goto_bookshelf,
								new OpdsBookDetailGotoBookShelfListener(this))
						.setNegativeButton(R.string.i_know, null)
						.show();
			}
		}

		final void gotoBookShelf() {
			Intent intent;
			// A configured bookshelf action takes precedence over the BookShelf class. CLEAR_TOP
			// reuses an existing shelf instance in the back stack.
			if (ConstantModule.BookShelfAction != null) {
				intent = new Intent(ConstantModule.BookShelfAction);
			} else {
				intent = new Intent(mContext, BookShelf.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}


		final boolean beginOPDSDownload(Book book, String bookUrl) {
			StatWrapper.onOpenBookShelf(mContext);
			// Returns false without queuing anything when the book has no ssid.
			if (!TextUtils.isEmpty(book.ssid)) {
				if (loginInfoDao == null) {
					loginInfoDao = new SqliteLibraryLoginInfoDao(mContext);
				}
				List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
				// The global credentials are cleared first, so a book whose protocol matches no
				// stored login is downloaded without the previous book's login.
				ConstantModule.LoginName = null;
				ConstantModule.LoginPw = null;
				for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
					int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
					String linkStringAfterWWW = opdsLoginInfo.getMainUrl()
							.substring(domainPosition);
					if (book.bookProtocol.contains(linkStringAfterWWW)) {
						ConstantModule.LoginName = opdsLoginInfo.getUsername();
						ConstantModule.LoginPw = opdsLoginInfo.getPassword();
					}
				}

				// These fields must be set before addTask, which receives the Book.
				book.pdzUrl = bookUrl;
				book.classify = preferences.getString("classify", null);
				book.cover = bookInfo.getBookCover();

				// Kept in a field so onDestroy can remove this listener from the provider.
				bookDownloadListener = new BookDownloadListener(book);
				bookDownloadProvider.addTask(book, shelfDao,
						bookDownloadListener, ConstantModule.USER_AGENT,
						ConstantModule.LoginName, ConstantModule.LoginPw);

				if (!TextUtils.isEmpty(bookInfo.getBookCover())) {
					// The cover is also downloaded into the book's own directory as Cover.jpg.
					bookDownloadProvider.downloadCover(
							getActivity(),
							book.ssid,
							bookInfo.getBookCover(),
							Util.getBookDirectory(book.ssid).getAbsolutePath()
									+ "/" + "Cover.jpg");
				}
				return true;
			}
			return false;
		}

		/** 复制opds封面到书籍目录 */
		private void copyOpdsCover2BookFolder() {
			// Does nothing without an ssnum. The target folder uses the dxid when present,
			// otherwise the ssnum.
			if (!TextUtils.isEmpty(bookInfo.getSsnum())) {
				String coverPathFrom = ResourcePathGenerator
						.getLocalOpdsCoverPath(String.valueOf(coverSSID));
				String bookssid = bookInfo.getSsnum();
				if (bookInfo.getDxid() != null) {
					bookssid = bookInfo.getDxid();
				}
				File coverFileTo = UtilBookFileCover.getCoverFile(bookssid);
				File coverFileFrom = new File(coverPathFrom);
				// mkdir creates only the last folder level; the copy below needs that parent.
				if (!coverFileTo.getParentFile().exists()) {
					coverFileTo.getParentFile().mkdir();
				}
				// An existing cover in the book folder is never overwritten, and a missing cached
				// cover is skipped.
				if (!coverFileTo.exists() && coverFileFrom.exists()) {
					FileManager fileManager = new FileManager();
					fileManager.copyFile(coverFileFrom,
							coverFileTo.getParentFile(), coverFileTo.getName());
				}
			}
		}

		public void onReadBook(Book book) {
			Intent intent = getOpenIntent(book);
			// A null intent means no reader could be resolved, and then nothing is shown or
			// started.
			if (intent != null) {
				progressDlg.setMessage(getString(R.string.opening_book_please_wait));
				progressDlg.show();
				// The progress dialog is closed by a runnable one second later, not when the
				// reader opens.
				getActivity().getWindow().getDecorView()
						.postDelayed(new OpdsBookDetailDismissProgress(this), 1000);
				String userName = getUsername();
				// Guests and users with no name get no user or cloud extras.
				if (userName != null) {
					intent.putExtra("extra_user_name", userName);
					intent.putExtra("extra_cloud_svr",
							"http://cloud.example/cloud_service");
				}
				getActivity().startActivity(intent);
				StatWrapper.onBsReadBook(getActivity(),
						NetUtil.encodeParams(book.toNameValuePairs()));
			}
		}

		private Intent getOpenIntent(Book book) {
			Intent intent = Util.getOpenIntent(true, getActivity(), book);
			// If the default lookup fails, it retries with the primary and then the secondary
			// external storage home folders, skipping a folder equal to the current
			// ConstantModule.homeFolder.
			if (intent == null) {
				File externalStorage = StorageUtils.getExternalStorage();
				File homeFolder = new File(externalStorage,
						ConstantModule.subFolderRelativePath);
				if (!homeFolder.equals(ConstantModule.homeFolder)) {
					intent = Util.getOpenIntent(homeFolder, true,
							getActivity(), book);
				}
				if (intent == null) {
					externalStorage = StorageUtils.getSecondaryStorage();
					homeFolder = new File(externalStorage,
							ConstantModule.subFolderRelativePath);
					if (!homeFolder.equals(ConstantModule.homeFolder)) {
						intent = Util.getOpenIntent(homeFolder, true,
								getActivity(), book);
					}
				}
				// The homeFolder extra is added only when a fallback folder resolved the book.
				if (intent != null) {
					intent.putExtra("homeFolder", homeFolder.getPath());
				}
			}
			return intent;
		}

		private String getUsername() {
			String userName = BookShelfManager.getInstance().getUserName(
					getActivity());
			// null means empty or "guest".
			if (StringUtil.isEmpty(userName) || userName.equals("guest")) {
				return null;
			} else {
				try {
					// Spaces become "%20" instead of "+". For "a b" the result is the school id,
					// "_" and "a%20b".
					userName = URLEncoder.encode(userName, "utf-8").replace(
							"+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return BookShelfManager.getInstance().getSchoolId(
						getActivity())
						+ "_" + userName;
			}
		}

		/** 返回分享内容 **/
		final ShareBean getTheShareBean(boolean isWeixin) {
			// Type 0 with the encoded parameters, the title as subject and a labeled summary.
			// Fields that are empty or have no page count are left out.
			ShareBean shareBean = new ShareBean();
			shareBean.setType(0);
			shareBean.setListParm(getShareParms(isWeixin));
			shareBean.setSubject(bookInfo.getTitle());
			StringBuilder sbShareContent = new StringBuilder();
			if (!StringUtil.isEmpty(bookInfo.getAuthor())) {
				sbShareContent.append(" 作者:").append(bookInfo.getAuthor());
			}
			if (!StringUtil.isEmpty(bookInfo.getPublisher())) {
				sbShareContent.append(" 出版社:").append(bookInfo.getPublisher());
			}
			if (!StringUtil.isEmpty(bookInfo.getIssued())) {
				sbShareContent.append(" 出版日期:").append(bookInfo.getIssued());
			}
			if (!StringUtil.isEmpty(bookInfo.getIsbn())) {
				sbShareContent.append(" ISBN:").append(bookInfo.getIsbn());
			}
			if (bookInfo.getPageNum() > 0) {
				sbShareContent.append(" 页数:").append(bookInfo.getPageNum());
			}
			if (!StringUtil.isEmpty(bookInfo.getSummary())) {
				sbShareContent.append(" 简介:").append(bookInfo.getSummary());
			}
			shareBean.setContent(sbShareContent.toString());
			Bitmap bitmap = null;
			// The thumbnail comes only from the local cover cache and is scaled to THUMB_SIZE
			// square; with no cached file the image stays null.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				String coverPath = ResourcePathGenerator
						.getLocalOpdsCoverPath(String
								.valueOf(coverSSID));
				Bitmap bmp = mImageLoader.loadLocalImageSync(coverPath);
				if (bmp != null) {
					bitmap = Bitmap
							.createScaledBitmap(bmp, THUMB_SIZE,
									THUMB_SIZE, true);
				}
			}
			shareBean.setImage(bitmap);
			return shareBean;
		}

		private boolean share2WeiXin(boolean isApp, boolean isShare2Friends) {
			// The result is false only when bookInfo is set and isApp is false; in every other
			// case it is true.
			boolean shared = true;
			if (bookInfo != null) {
				if (isApp) {
					ShareBean shareBean = getTheShareBean(true);
					weiXinClient.sendAppData(null, shareBean.getUrl(),
							shareBean.getSubject(), shareBean.getImage(),
							shareBean.getContent(), isShare2Friends);
					shared = true;
				} else {
					shared = false;
				}
			}
			return shared;
		}
		/**
		 * Passed to SharePopupWindow in onActivityCreated.
		 */
		private ShareListener shareListener = new OpdsBookDetailShareListener(this);
		
		private List<NameValuePair> getShareParms(boolean isWeixin) {
			List<NameValuePair> parmList = new ArrayList<NameValuePair>();
			String json = null;
			try {
				// The JSON is URL-encoded twice. For example, "{" becomes "%7B" and then "%257B",
				// and a space becomes "+" and then "%2B".
				json = URLEncoder.encode(bookInfo.toJson(isWeixin), "utf-8");
				json = URLEncoder.encode(json, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The list always holds three pairs in this order: media type "3", the encoded json
			// and an empty source.
			NameValuePair shareMediaType = new BasicNameValuePair(
					"shareMediaType", "3");
			NameValuePair param = new BasicNameValuePair("json", json);
			NameValuePair par = new BasicNameValuePair("source", "");
			parmList.add(shareMediaType);
			parmList.add(param);
			parmList.add(par);
			return parmList;
		}

		/**
		 * Registered for BOOK_DOWNLOADED in onActivityCreated and unregistered in onDestroy.
		 */
		private BroadcastReceiver downloadedReceiver = new OpdsBookDetailDownloadedReceiver(this);

	}

}

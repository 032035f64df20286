package com.gartetor.ui.rss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.AddFavoriteTask;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.RSSDetailInfoLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.WebAppWebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.weixin.WxClientApi;
import com.superlib.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, long-click, async-task and reload listener, so every callback below
 * shares the same fields.
 */
public class NewRssArticleFragment extends Fragment implements
		View.OnLongClickListener, View.OnClickListener, AsyncTaskListener,
		LoadStateFragment.OnReloadClickListener {
	private static final String TAG = NewRssArticleFragment.class
			.getSimpleName();

	/**
	 * Argument keys written by newInstance and read back in onActivityCreated and loadRSSArticle;
	 * both sides must use the same keys.
	 */
	private static String UUID_KEY = "curUUID";
	private static String POSITION_KEY = "position";
	private static String CATA_ID_KEY = "cataId";

	private static String ITEM_INFO_KEY = "rssChannelItemInfo";

	private WebView wvRssContent;
	private View pbWait;
	private View loadStateContainer;
	private LoadSateCallback loadSateCallback;
	private ImageView btnCollect;
	private ImageView btnReadText;
	private ImageView btnShare;

	private SqliteSiteDao siteDao;
	private SqliteUserSettingDao userSettingDao;
	private SqliteCollectionsDao collectionsDao;
	private SqliteFavoriteDao favoriteDao;
	private RSSDetailInfoLoadTask newsDetailTask;

	private RssChannelItemInfo itemInfo;
	private RssNewsDetailInfo newsDetailInfo;
	private UserSettingInfo userSettingInfo;
	/**
	 * Site uuid from the arguments; it keys the site DAO, the subscription lookup in initAddState
	 * and the siteUUID sent in updateAddState.
	 */
	String uuid;

	/**
	 * Pager slot of this fragment, compared with the host's clicked position in onPageFinished and
	 * passed on in onAddChannel.
	 */
	private int position;
	/**
	 * Font size step per level; curFontSize = curFontLevel * fontLevelChange + MIN_FONT_SIZE, so
	 * the default level 2 gives 18.
	 */
	private int fontLevelChange = 2;
	private int curFontLevel = fontLevelChange;
	private int curFontSize;

	private static final int THUMB_SIZE = 50;

	/**
	 * Upper bound for the font button: from level 1 (16) a click goes to level 2 (18), then to
	 * level 3 (20), and at 20 the next click wraps back to level 1.
	 */
	private static final int MAX_FONT_SIZE = 20;
	private static final int MIN_FONT_SIZE = 14;

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	/**
	 * Set just before the article HTML is loaded, so onPageFinished can tell the article apart
	 * from the placeholder text.
	 */
	private boolean pageLoaded = false;
	private boolean isVisible = false;
	/**
	 * Guards onReloadClick against starting a second load while one is still running.
	 */
	private boolean isLoading = false;
	/**
	 * True only after a non-null result; the font button and adding a favorite ignore clicks until
	 * then.
	 */
	private boolean loadSuccess = false;
	/**
	 * Whether the site or channel is already subscribed; when true, the page receives the
	 * subscription status once the bridge is ready.
	 */
	private boolean isAdded = false;

	private WxClientApi mWxClientApi;
	private SharePopupWindow sharePopup;
	private String cataId;
	
	private OnAddRssSubscriptionListener addListener;
	
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	public static final String JSBRIDGE_READY = "NotificationReady";
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";
	public static final String CLIENT_ADD_SUBSCRIPTION = "CLIENT_ADD_SUBSCRIPTION";
	public static final String CLIENT_WEB_TEXT_FONT = "CLIENT_WEB_TEXT_FONT";
	public static final String CLIENT_SUBSCRIPTION_STATUS = "CLIENT_SUBSCRIPTION_STATUS";

	/**
	 * Callback contract that receives the src of a clicked article image.
	 */
	public interface RssImgOnClickListener {
		void onClick(String src);
	}
	
	/**
	 * Implemented by the host activity. getOnItemClickPosition tells which page the user opened,
	 * so only that page hides its spinner from onPageFinished.
	 */
	public interface OnAddRssSubscriptionListener {
		void onAddChannel(RssChannelInfo nowChannel, String cataId, int position);
		int getOnItemClickPosition();
	}

	/**
	 * Packs every input into the arguments bundle so the fragment can be recreated without
	 * constructor parameters.
	 */
	static NewRssArticleFragment newInstance(String uuid, int position,
			RssChannelItemInfo rssChannelItemInfo, String cataId) {
		NewRssArticleFragment instance = new NewRssArticleFragment();
		Bundle params = new Bundle();
		params.putString(UUID_KEY, uuid);
		params.putInt(POSITION_KEY, position);
		params.putParcelable(ITEM_INFO_KEY, rssChannelItemInfo);
		params.putString(CATA_ID_KEY, cataId);
		instance.setArguments(params);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View readLayout = inflater.inflate(R.layout.rss_channel_content_scrollview, null);
		wvRssContent = (WebView) readLayout.findViewById(R.id.rss_read_txt);
		pbWait = readLayout.findViewById(R.id.pbRssReadWait);
		View bottomBar = readLayout.findViewById(R.id.bottom_bar);
		btnReadText = (ImageView) bottomBar
				.findViewById(R.id.rss_read_text);
		btnCollect = (ImageView) bottomBar
				.findViewById(R.id.rss_read_collect);
		btnShare = (ImageView) bottomBar
				.findViewById(R.id.rss_read_share);
		loadStateContainer = readLayout
				.findViewById(R.id.loadStateContainer);
		// Stays hidden until onPostExecute receives a null result and shows the retry state.
		loadStateContainer.setVisibility(View.GONE);
		return readLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Gets the shared client API instance and registers the app, so share calls can go through
		// mWxClientApi.
		mWxClientApi = WxClientApi.getInstance(activity);
		mWxClientApi.registerApp();
		// The host opts in by implementing the interface; otherwise addListener stays null and the
		// subscription callback skips it.
		if (activity instanceof OnAddRssSubscriptionListener) {
			addListener = (OnAddRssSubscriptionListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		position = getArguments().getInt(POSITION_KEY);

		// Favorites are stored per logged-in username.
		favoriteDao = SqliteFavoriteDao.getInstance(getActivity()
				.getApplicationContext(), SaveLoginInfo
				.getUsername(getActivity()));

		uuid = getArguments().getString(UUID_KEY);
		cataId = getArguments().getString(CATA_ID_KEY);

		siteDao = SqliteSiteDao.getInstance(getActivity()
				.getApplicationContext(), uuid);

		collectionsDao = SqliteCollectionsDao.getInstance(getActivity());

		itemInfo = getArguments().getParcelable(ITEM_INFO_KEY);

		// Must run after uuid, itemInfo and collectionsDao are assigned, because initAddState
		// reads all three.
		isAdded = initAddState();

		// The load-state child fragment is created only once per fragment instance; later calls
		// reuse the callback.
		if (loadSateCallback == null) {
			loadSateCallback = (LoadSateCallback) LoadStateFragment
					.getInstanceAndCommit(this, getChildFragmentManager(),
							R.id.loadStateContainer, 0, 0);
		}

		// The font size has to be computed before the page loads, because onPageFinished pushes
		// curFontSize to the page.
		initFontSize();

		initViews();

		sharePopup = new SharePopupWindow(getActivity(), shareListener);

		collectionsDao = SqliteCollectionsDao.getInstance(getActivity());

		// Runs last because the task callbacks touch the views, listeners and DAOs set up above.
		loadRSSArticle();
	}

	/**
	 * 初始化字体大小
	 */
	private void initFontSize() {
		// With no stored setting, creates one at level 2 for the current user and persists it;
		// otherwise adopts the stored level, so stored level 0 gives 14. userSettingInfo is kept
		// so that updateUserSettingDao can detect changes.
		UserSettingInfo settingInfo = getLocalUserSettingInfo();
		if (settingInfo == null) {
			settingInfo = new UserSettingInfo();
			settingInfo.setRssFontLevel(2);
			settingInfo.setUsername(SaveLoginInfo.getUsername(getActivity()));
			userSettingDao.insertOrUpdate(settingInfo);
			curFontLevel = 2;
		} else {
			curFontLevel = settingInfo.getRssFontLevel();
		}
		userSettingInfo = settingInfo;
		Log.i(TAG, "curFontLevel=" + curFontLevel);
		calcFontSize();
	}

	/**
	 * Creates the settings DAO on first use and looks up the record for the current username; the
	 * result can be null, which initFontSize handles.
	 */
	protected UserSettingInfo getLocalUserSettingInfo() {
		if (userSettingDao == null) {
			userSettingDao = SqliteUserSettingDao
					.getInstance(getActivity().getApplicationContext());
		}
		UserSettingInfo settingInfo = userSettingDao.get(SaveLoginInfo
				.getUsername(getActivity()));
		return settingInfo;
	}

	/**
	 * 计算文字大小
	 */
	private void calcFontSize() {
		curFontSize = curFontLevel * fontLevelChange + MIN_FONT_SIZE;
	}

	/**
	 * Without a parcelled item, builds a stub item that carries only the uuid as its id, and the
	 * task loads from that.
	 */
	private void loadRSSArticle() {
		RssChannelItemInfo info = null;
		if (itemInfo == null) {
			String uuid = getArguments().getString(UUID_KEY);
			info = new RssChannelItemInfo();
			info.setId(uuid);
		} else {
			info = itemInfo;
		}

		// Sets the collect icon from the local favorite table right away; onPostExecute sets it
		// again from the loaded detail.
		if (info.getId() != null) {
			boolean favor = favoriteDao.exist(info.getId());
			if (favor)
				btnCollect.setImageResource(R.drawable.rss_collected);
			else
				btnCollect.setImageResource(R.drawable.rss_uncollected);
		}

		// Cancels an unfinished earlier task, so the reload path has only one task reporting back.
		if (newsDetailTask != null && !newsDetailTask.isFinished()) {
			newsDetailTask.cancel(true);
		}
		newsDetailTask = new RSSDetailInfoLoadTask(getActivity());
		newsDetailTask.setSiteDao(siteDao);
		newsDetailTask.setFavoriteDao(favoriteDao);
		newsDetailTask.setAsyncTaskListener(this);
		// Items with version 0 have local loading switched off; for every other item the task's
		// default applies.
		if (info.getVersion() == 0) {
			newsDetailTask.setLoadLocal(false);
		}
		newsDetailTask.execute(info);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initViews() {
		WebSettings webSetting = wvRssContent.getSettings();
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvRssContent.addJavascriptInterface(new JsBridge(), "androidjsbridge");
		wvRssContent.setWebChromeClient(new WebChromeClient());
		wvRssContent.setWebViewClient(new WebViewClient() {
			// Pushes the current font size after every finished page load, including the
			// placeholder. The spinner hides after 500 ms only when the article itself has loaded
			// and this page is the one the host reports as clicked.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateFontSize();
				if (pageLoaded && position == addListener.getOnItemClickPosition()) {
					pbWait.postDelayed(new Runnable() {

						@Override
						public void run() {
							pbWait.setVisibility(View.GONE);
						}
					}, 500);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Returns true for jsbridge and imgclick URLs, so the WebView does not navigate to
				// them; all other URLs get the default handling.
				boolean override = true;
				if (url.startsWith(JSBRIDGE_PROTOCOL)) {
					if (url.contains(JSBRIDGE_READY)) {
						// Tells the page it runs on Android, then re-sends the subscription
						// status, because the page cannot receive messages before it is ready.
						wvRssContent.loadUrl("javascript:jsBridge.setDevice('android')");
						if (isAdded) {
							updateAddState();
						}
					}
				} else if (url.startsWith("imgclick")) {
					boolean canNetwork = NetUtil
							.checkNetwork(getActivity());
					if (canNetwork) {
						// The image URL is everything after the first colon; for example,
						// "imgclick:pic/a.png" yields "pic/a.png". The click is ignored when there
						// is no network.
						int index = url.indexOf(":");
						if (index > -1) {
							String imgUrl = url.substring(index + 1,
									url.length());
							Intent it = new Intent(getActivity(),
									RssImageActivity.class);
							it.putExtra("imgUrl", imgUrl);
							getActivity().startActivity(it);
							getActivity().overridePendingTransition(
									R.anim.alpha_in, R.anim.hold);
						}
					}
				} else {
					override = super.shouldOverrideUrlLoading(view, url);
				}
				return override;
			}
		});
		wvRssContent.setFocusable(true);
		wvRssContent.setOnLongClickListener(this);

		btnReadText.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	/**
	 * Below HONEYCOMB_MR2, invokes the hidden emulateShiftHeld method by reflection to start text
	 * selection and consumes the click, even when reflection throws. From HONEYCOMB_MR2 on, it
	 * returns false and the default long-press handling runs.
	 */
	@Override
	public boolean onLongClick(View v) {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						boolean.class);
				m.invoke(v, false);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
					return false;
				Method m = WebView.class.getMethod("emulateShiftHeld");
				m.invoke(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Re-reads the stored level and recomputes curFontSize; the page gets the new size on its next
	 * updateFontSize call or page load.
	 */
	public void resetFontSize() {
		if (getActivity() == null || wvRssContent == null)
			return;
		initFontSize();
	}

	/**
	 * Moves isAdded only from false to true; a negative lookup leaves the current state as it is.
	 */
	public void resetAddState() {
		boolean add = initAddState();
		if (add) {
			isAdded = add;
			updateAddState();
		}
	}

	/**
	 * True when the site uuid is subscribed for the current school and user, or failing that, when
	 * the item's channel uuid is. The channel lookup is skipped once isAdded is already true.
	 */
	private boolean initAddState() {
		String userId = SaveLoginInfo.getUsername(getActivity());
		int schoolId = SaveLoginInfo.getSchoolId(getActivity());
		if (uuid != null && collectionsDao.exist(uuid, schoolId, userId)) {
			return true;
		}
		if (itemInfo != null) {
			if (itemInfo.getChnlUuid() != null && !isAdded) {
				if (collectionsDao.exist(itemInfo.getChnlUuid(), schoolId,
						userId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The font button cycles through levels 1 to 3, saves the new level and pushes it to the page.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rss_read_text) {
			if (!loadSuccess) {
				return;
			}
			if (curFontSize < MAX_FONT_SIZE) {
				curFontLevel++;
			} else {
				curFontLevel = 1;
			}
			calcFontSize();
			updateUserSettingDao();
			updateFontSize();

		} else if (id == R.id.rss_read_collect) { // 收藏

			if (newsDetailInfo == null) {
				return;
			}
			// An existing favorite can be removed even after a failed load, but adding requires
			// loadSuccess.
			if (newsDetailInfo.isFavorite()) {
				deleteFromFavorite();
			} else if (loadSuccess) {
				addToFavorite();
			}

		} else if (id == R.id.rss_read_share) {
			sharePopup.show();
		}
	}

	private void initArticle() {
		String artical = newsDetailInfo.getArticle();
		setImageLocal(artical);
	}

	/**
	 * The pattern matches only self-closing tags such as <img src="a.png"/>; a tag that ends in a
	 * plain > is not matched, so its image is not cached.
	 */
	private void setImageLocal(String artical) {
		Pattern imgPattern = Pattern.compile("<img[^>]*/>");
		Matcher matcher = imgPattern.matcher(artical);
		String imgTag = null;
		while (matcher.find()) {
			imgTag = matcher.group();
			setIfImgSrcUseUrlOrLocalPath(imgTag);
		}
	}

	/**
	 * Reads the value between src=" and the next quote. When no file exists at the MD5-derived
	 * path, downloads the image and saves it there as PNG. The tag is returned unchanged.
	 */
	private String setIfImgSrcUseUrlOrLocalPath(String imgTag) {
		String imgUrl = null;
		String result = imgTag;
		int srcIndex = imgTag.indexOf("src=\"");
		if (srcIndex > 0) {
			int urlStart = srcIndex + 5;
			int urlEnd = imgTag.indexOf("\"", srcIndex + 5);
			imgUrl = imgTag.substring(urlStart, urlEnd);
			final String path = ResourcePathGenerator
					.getLocalImagePathByEncodeUrlMd5(imgUrl);
			if (!TextUtils.isBlank(path)) {
				File file = new File(path);
				if (!file.exists()) {
					mImageLoader.loadImage(imgUrl,
							new SimpleOnLoadingListener() {
								@Override
								public void onComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										Utils.savePNG(loadedImage, path);
									}
								}
							});
				}
			}
		}
		return result;
	}

	/**
	 * Builds a single-quoted object literal; for example, ("CLIENT_WEB_TEXT_FONT", "font", "18")
	 * becomes javascript:jsBridge.trigger('CLIENT_WEB_TEXT_FONT', {'font':'18'}).
	 */
	private void postWebMessage(String name, String parmName, String parmValue) {
		String jsonStr = String.format("{'%s':'%s'}", parmName, parmValue);
		postWebMessage(name, jsonStr);		
	}

	private void postWebMessage(String name, String parmName1,
			String parmValue1, String parmName2, String parmValue2) {
		String jsonStr = String.format("{'%s':'%s','%s':'%s'}", parmName1,
				parmValue1, parmName2, parmValue2);
		postWebMessage(name, jsonStr);
	}

	private void postWebMessage(String name, String jsonStr) {
		String url = String.format("javascript:jsBridge.trigger('%s', %s)",
				name, jsonStr);
		wvRssContent.loadUrl(url);
	}

	/**
	 * Collects the src values of self-closing img tags in document order; getTheShareBean uses the
	 * first one as the share image.
	 */
	protected String[] getAllImageUriByPosition() {
		List<String> imageUriList = new ArrayList<String>();
		Pattern imgPattern = Pattern.compile("<img[^>]*/>");
		Matcher matcher = imgPattern.matcher(newsDetailInfo.getArticle());
		String imgTag = null;
		while (matcher.find()) {
			imgTag = matcher.group();
			int uriStart = imgTag.indexOf("src=\"") + 5;
			int uriEnd = imgTag.indexOf("\"", uriStart);
			if (uriEnd > uriStart && uriStart > 0) {
				String imgUri = imgTag.substring(uriStart, uriEnd);
				imageUriList.add(imgUri);
			}
		}
		String[] imageUriArray = new String[imageUriList.size()];
		for (int i = 0; i < imageUriArray.length; i++) {
			imageUriArray[i] = imageUriList.get(i);
		}

		return imageUriArray;
	}

	/**
	 * Wraps the local cache path of one image in a one-element array.
	 */
	protected String[] getSelectImageUri(String imageUri) {
		String imgPath = ResourcePathGenerator
				.getLocalImagePathByEncodeUrlMd5(imageUri);
		String[] imageUriArray = { imgPath };
		return imageUriArray;
	}

	@SuppressWarnings("unused")
	private boolean share2WeiXin(boolean app, boolean isTimeLine) {
		boolean hasShared = true;
		if (newsDetailInfo == null)
			return hasShared;
		ShareBean shareBean = getTheShareBean();
		if (app) {
			mWxClientApi.sendAppData(null, shareBean.getUrl(),
					shareBean.getSubject(), shareBean.getImage(),
					shareBean.getContent(), isTimeLine);
			hasShared = true;
		} else {
			hasShared = false;
		}
		return hasShared;
	}

	/**
	 * Resource type 2 gives shareMediaType=4 with dxid, id and source. Any other type gives
	 * shareMediaType=1 with siteID, cataId, id and source, using the fragment's cataId.
	 */
	@SuppressLint("DefaultLocale")
	private String getShareParm() {
		if (newsDetailInfo.getResourceType() == 2) {
			return String.format(
					"shareMediaType=%d&dxid=%s&id=%s&source=%s",
					4,
					newsDetailInfo.getChnlUuid(), newsDetailInfo.getId(),
					newsDetailInfo.getSource());

		} else {
			return String.format(
					"shareMediaType=%d&siteID=%s&cataId=%s&id=%s&source=%s",
					1,
					newsDetailInfo.getChnlUuid(), cataId,
					newsDetailInfo.getId(), newsDetailInfo.getSource());
		}
	}

	/**
	 * The drawable must be a BitmapDrawable; any other type makes the cast throw
	 * ClassCastException.
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	/**
	 * Returns null before any detail is loaded. The image is a 50×50 thumbnail of the first
	 * article image read synchronously from the local cache, and the launcher icon is used when no
	 * cached file decodes.
	 */
	private ShareBean getTheShareBean() {
		if (newsDetailInfo == null)
			return null;
		ShareBean shareBean = new ShareBean();
		shareBean.setType(1);
		shareBean.setUrl(getShareParm());
		shareBean.setSubject(newsDetailInfo.getTitle());
		shareBean.setContent(newsDetailInfo.getDescription());
		String url = null;
		String[] imgurls = getAllImageUriByPosition();
		if (imgurls != null && imgurls.length > 0) {
			url = imgurls[0];
		}
		Bitmap bmp = null;
		if (!StringUtil.isEmpty(url)) {
			shareBean.setImgPath(url);

			String path = ResourcePathGenerator
					.getLocalImagePathByEncodeUrlMd5(url);
			bmp = mImageLoader
					.loadLocalImageSync(path, new ImageSize(THUMB_SIZE, THUMB_SIZE));
		}
		if (bmp == null) {
			Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
			bmp = convertDrawable2BitmapSimple(icon);
		}
		shareBean.setImage(bmp);
		return shareBean;
	}

	/**
	 * The popup asks for the bean only when sharing starts, so it reflects the currently loaded
	 * article.
	 */
	private ShareListener shareListener = new ShareListener() {

		@Override
		public ShareBean getShareBean() {
			return getTheShareBean();
		}
	};

	/**
	 * Skips the call once the fragment is detached or before the view exists.
	 */
	private void updateFontSize() {
		if (getActivity() == null || wvRssContent == null)
			return;
		postWebMessage(CLIENT_WEB_TEXT_FONT, "font", ""+curFontSize);
	}

	private void updateAddState() {
		if (getActivity() == null || wvRssContent == null)
			return;
		// Always reports status "1", meaning subscribed, for the site uuid.
		postWebMessage(CLIENT_SUBSCRIPTION_STATUS, "siteUUID", uuid, "status", "1");
	}

	private void updateUserSettingDao() {
		// Writes to the database only when the level actually changed.
		if (userSettingInfo.getRssFontLevel() != curFontLevel) {
			userSettingInfo.setRssFontLevel(curFontLevel);
			userSettingDao.insertOrUpdate(userSettingInfo);
		}
	}

	/**
	 * Updates the icon before the task runs and reverts it on failure. On success, stores the
	 * current time as the favorite version and clears the favorite flag.
	 */
	private void deleteFromFavorite() {
		btnCollect.setImageResource(R.drawable.rss_uncollected);
		AddFavoriteTask favoriteTask = new AddFavoriteTask(favoriteDao, false);
		favoriteTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				boolean succeed = (Boolean) obj;
				if (succeed) {
					RssSharedData.saveFavoriteVersion(btnCollect.getContext(),
							System.currentTimeMillis());
					saveFavoriteViewState(false);
				} else
					btnCollect.setImageResource(R.drawable.rss_collected);
			}
		});
		favoriteTask.execute(newsDetailInfo);
	}

	/**
	 * Mirrors deleteFromFavorite: shows the favorite icon first and reverts it when the task
	 * reports failure.
	 */
	private void addToFavorite() {
		btnCollect.setImageResource(R.drawable.rss_collected);
		AddFavoriteTask favoriteTask = new AddFavoriteTask(favoriteDao, true);
		favoriteTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				boolean succeed = (Boolean) obj;
				if (succeed) {
					RssSharedData.saveFavoriteVersion(btnCollect.getContext(),
							System.currentTimeMillis());
					saveFavoriteViewState(true);
				} else
					btnCollect.setImageResource(R.drawable.rss_uncollected);
			}
		});
		favoriteTask.execute(newsDetailInfo);
	}

	private void saveFavoriteViewState(boolean favorited) {
		if (newsDetailInfo != null) {
			newsDetailInfo.setFavorite(favorited);
			if (favorited) {
				ToastManager.showTextToast(getActivity(), getActivity()
						.getString(R.string.message_add_to_favorite));
			} else {
				ToastManager.showTextToast(getActivity(), getActivity()
						.getString(R.string.message_remove_from_favorite));
			}
		}
	}

	/**
	 * The base URL resolves relative paths in the article; the placeholder is loaded with a null
	 * base.
	 */
	private void loadWVRssContent(WebView wv, String baseUrl, String content) {
		wv.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
	}

	/**
	 * Missing keys fall back to optString's "" and optInt's 0; malformed JSON gives null, and the
	 * caller then skips opening the viewer.
	 */
	private WebViewerParams getOpenWebInfo(String jsonString) {

		WebViewerParams params = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// JSON转对象
			params = new WebViewerParams();
			params.setUrl(jsonObject.optString("webUrl"));
			params.setLoadType(jsonObject.optInt("loadType"));
			params.setCheckLogin(jsonObject.optInt("checkLogin"));
			params.setTitle(jsonObject.optString("title"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Maps the page's subscription JSON to a channel, using scribeType as the resource type.
	 * Returns null for null input or malformed JSON.
	 */
	private RssChannelInfo getRssChannel(String subscriptionJson) {
		if (subscriptionJson == null)
			return null;
		RssChannelInfo info = null;

		try {
			JSONObject jsobj = new JSONObject(subscriptionJson);
			info = new RssChannelInfo();
			info.setUuid(jsobj.optString("siteUUID"));
			info.setChannel(jsobj.optString("siteName"));
			info.setImgUrl(jsobj.optString("siteLogoURL"));
			info.setResourceType(jsobj.optInt("scribeType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * A missing "cataid" key gives "" rather than null, so the caller's null check catches only
	 * null input or a parse failure.
	 */
	private String getCataId(String subscriptionJson) {
		if (subscriptionJson == null)
			return null;
		String cataId = null;
		try {
			JSONObject jsobj = new JSONObject(subscriptionJson);
			cataId = jsobj.optString("cataid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cataId;
	}

	/**
	 * Clears the result flags before every load, so stale success cannot enable the buttons during
	 * a reload.
	 */
	@Override
	public void onPreExecute() {
		pageLoaded = false;
		isLoading = true;
		loadSuccess = false;
		loadStateContainer.setVisibility(View.GONE);
		if (itemInfo != null) {
			loadWVRssContent(wvRssContent, null, "正在载入...");
		}
		pbWait.setVisibility(View.VISIBLE);
		pbWait.bringToFront();
	}

	@Override
	public void onPostExecute(Object obj) {
		// A null result means the load failed and leads to the retry state below.
		newsDetailInfo = (RssNewsDetailInfo) obj;
		isLoading = false;
		if (newsDetailInfo != null) {
			loadStateContainer.setVisibility(View.GONE);
			if (cataId != null) {
				newsDetailInfo.setCataId(cataId);
			}
			if (newsDetailInfo.isFavorite()) {
				btnCollect.setImageResource(R.drawable.rss_collected);
			} else {
				btnCollect.setImageResource(R.drawable.rss_uncollected);
			}
			String articleString = newsDetailInfo.getArticle();
			if (loadSateCallback != null && getActivity() != null) {
				loadSateCallback.loadSuccess(getChildFragmentManager());
			}
			initArticle();
			
			// Points the page's remote bridge script reference at the local copy, but only when
			// that cached file exists; otherwise the remote reference stays.
			File jsLocalFile = new File(ConstantModule.homeFolder
					+ File.separator + "webCache/CXJSBridge.js");
			if (articleString.contains("http://mc.reader.example/CXJSBridge.js")
					&& jsLocalFile.exists()) {
				articleString = articleString
						.replace(
								"http://mc.reader.example/CXJSBridge.js",
								"file://" + ConstantModule.homeFolder + File.separator + "webCache/CXJSBridge.js");
			}
			if (articleString.contains("/js/jquery/jquery.js")) {
				File jqueryFile = new File(ConstantModule.homeFolder
						+ File.separator + "webCache/jquery.js");
				if (jqueryFile.exists()) {
					articleString = articleString.replace("/js/jquery/jquery.js",
							"file://" + ConstantModule.homeFolder + File.separator + "webCache/jquery.js");
				}
			}
			// Set before the HTML loads, so the onPageFinished call for this load sees pageLoaded
			// as true.
			pageLoaded = true;
			loadSuccess = true;
			// The base URL is the host of the item link, or null when the fragment was built
			// without an item.
			loadWVRssContent(wvRssContent, NetUtil.getHostUrl(itemInfo != null ? itemInfo.getLink() : null), articleString);
			if (isVisible) {
				pbWait.postDelayed(new Runnable() {

					@Override
					public void run() {
						pbWait.setVisibility(View.GONE);
					}
				}, 300);
			}
		} else {
			pbWait.setVisibility(View.GONE);
			loadStateContainer.setVisibility(View.VISIBLE);
			if (loadSateCallback != null) {
				loadSateCallback
						.loadFailed(getString(R.string.retry_load), 0);
			}
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
	}

	/**
	 * Before the view exists (pbWait null) the hint is only passed on. On becoming visible, it
	 * re-syncs the font with the stored level, which another page may have changed; for example, a
	 * stored level 3 against a current level 2 pushes size 20.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (pbWait != null && isVisibleToUser) {
			isVisible = isVisibleToUser;
			if (pageLoaded) {
				pbWait.setVisibility(View.GONE);
			}
			UserSettingInfo settingInfo = getLocalUserSettingInfo();
			int textFont = settingInfo.getRssFontLevel();
			if (curFontLevel != textFont) {
				curFontLevel = textFont;
				calcFontSize();
				updateFontSize();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Ignored while a load is in flight, so that a second task does not replace the first.
	 */
	@Override
	public void onReloadClick() {
		if (!isLoading)
			loadRSSArticle();
	}

	/**
	 * Stops an unfinished load, so its callbacks do not run against a detached fragment.
	 */
	@Override
	public void onDetach() {
		if (newsDetailTask != null && !newsDetailTask.isFinished()) {
			newsDetailTask.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Methods annotated with JavascriptInterface are called on a WebView background thread, so UI
	 * and task work is posted to wvRssContent.
	 */
	private class JsBridge {

		public JsBridge() {
		}

		@JavascriptInterface
		public void postNotification(String name, String value) {

			// Both the channel and the category must parse from the value before a subscription
			// task starts. On success, the host is told, isAdded is set and the page receives the
			// new status.
			if (name.endsWith(CLIENT_ADD_SUBSCRIPTION)) {
				final RssChannelInfo nowChannel = getRssChannel(value);
				final String cataId = getCataId(value);
				if (nowChannel == null || cataId == null) {
					return;
				}
				wvRssContent.post(new Runnable() {

					@Override
					public void run() {
						NewRssArticleFragment.this.cataId = cataId;
						AddSubscriptionTask addSubscriptionTask = new AddSubscriptionTask(
								getActivity(), collectionsDao);
						addSubscriptionTask
								.setAsyncTaskListener(new AsyncTaskListenerImpl() {
									@Override
									public void onPostExecute(Object obj) {
										if (!Boolean.TRUE.equals(obj)) return;
										if (addListener != null) {
											addListener.onAddChannel(nowChannel, cataId, position);
										}
										isAdded = true;
										updateAddState();
									}
								});
						addSubscriptionTask.execute(nowChannel);
						StatWrapper.onAddSubscribe(getActivity());
					}
				});

			} else if (name.endsWith(CLIENT_OPEN_URL)) {
				WebViewerParams webViewerParams = getOpenWebInfo(value);
				if (webViewerParams != null) {
					Intent intent = new Intent(getActivity(),
							WebAppWebViewer.class);
					// The load type is forced to 0, whatever value the page sent.
					webViewerParams.setLoadType(0);
					intent.putExtra("webViewerParams", webViewerParams);
					getActivity().startActivity(intent);
				}
			}
		}
	}

}

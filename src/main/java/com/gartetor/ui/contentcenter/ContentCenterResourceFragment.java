/*
 * Shows a content-center browser as a stack of list pages inside one fragment: a root catalog list
 * loaded from a formatted catalog URL, and sublists pushed on top when a catalog entry is tapped
 * and popped by back, the home icon or a rightward fling. Each page keeps its own list, adapter,
 * URL, paging counters and load tasks in a SubContentViewHolder stored as the page view's tag, and
 * subContents holds the page views in stack order, so the last entry is always the page on screen.
 * Load tasks stream items through onUpdateProgress into the page adapter, which also fetches and
 * caches missing icons, and onPostExecute settles paging and spinners. Scrolling a sublist to its
 * end fetches the next page, and subscribe or unsubscribe requests from the adapters go to the
 * bound RssCloudService binder once it has connected.
 */
package com.gartetor.ui.contentcenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.jilindaxue.R;
import com.gartetor.jilindaxue.ui.AddRssActivity;
import com.gartetor.logic.ContentCenterResourceLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener, ServiceConnection, ContentCenterResourceAdapter.SubscriptionListener {
	/**
	 * Page counters for the visible list live in each SubContentViewHolder, not in this field.
	 */
	protected int nowSecPage = 1;
	/**
	 * Request code for RssChannelContentActivity; onActivityResult reacts only to this code and
	 * only when result data is present.
	 */
	private final int CHANNEL_REQUEST_CODE = 0;
	private final String TAG = ContentCenterResourceActivity.class.getSimpleName();

	private Activity mActivity;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private View mContainer;
	/**
	 * Null until onServiceConnected runs, so subscription calls made before then are skipped.
	 */
	private RssCloudService.RssCloudBinder rssCloudBinder;
	private Button mBtnBack;
	/**
	 * Holder for the root catalog page, built in onActivityCreated and reused by the refresh
	 * button.
	 */
	private SubContentViewHolder mParentHolder;
	/**
	 * Stack of page views; index 0 is the root content view, and each pushed sublist is appended,
	 * so size 1 means only the root is shown.
	 */
	private ArrayList<View> subContents;
	private Animation animRightIn;
	private Animation animRightOut;
	private Animation animLeftIn;
	private Animation animLeftOut;
	/**
	 * isInitContent is true while a push or pop animation runs and blocks a second transition from
	 * starting.
	 */
	protected boolean isInitContent, isOnTop;

	private static final int flip_min_distance = 50;
	private static final int flip_min_speed = 50;
	private GestureDetector gestureDetector;
	private GestureRelativeLayout subscriptionContentConter;

	private TextView tvTitle;
	private ImageView mIvHome1;
	private ImageView mIvHome2;

	private View pbCataWait;
	private ImageView btnDone;
	private List<IResourceInfo> cataList;
	private ContentCenterResourceAdapterZS adapter;
	private ListView lvCataContent;

	private View vContent;

	private OnControlTaskListener mControlTaskListener;
	private SqliteCollectionsDao collectionsDao;
	private View mRefreshView;
	
	/**
	 * Stores the tag "subscription" in the arguments, which getShownTag reads back.
	 */
	public static ContentCenterResourceFragment newInstance() {
		ContentCenterResourceFragment f = new ContentCenterResourceFragment();
		Bundle args = new Bundle();
		args.putString("tag", "subscription");
		f.setArguments(args);
		return f;
	}
	
	public String getShownTag() {
		return getArguments().getString("tag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is inflated and null is returned.
		if (container == null) { return null; }
		mContainer = inflater.inflate(R.layout.content_center_main, container, false);
		return mContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Views must be looked up first, because every later step uses them.
		injectViews();
		// The DAO must exist before initSubContent, which hands it to each new adapter.
		collectionsDao = SqliteCollectionsDao.getInstance(mActivity
				.getApplicationContext());
				// 动画初始化
				animRightIn = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.slide_in_right);
				animRightOut = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.slide_out_right);
				animLeftIn = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.scale_in_left);
				animLeftOut = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.scale_out_left);

				mBtnBack.setOnClickListener(this);
				tvTitle.setText(com.gartetor.R.string.content_center);
				mIvHome1.setOnClickListener(this);
				btnDone.setOnClickListener(this);

				// Seeds the page stack with the root content view so getCurHolder and backPressed
				// always have an entry.
				subContents = new ArrayList<View>();
				subContents.add(vContent);

				cataList = new ArrayList<IResourceInfo>();
				adapter = new ContentCenterResourceAdapterZS(mActivity, cataList);
				lvCataContent.setAdapter(adapter);
				lvCataContent.setOnItemClickListener(this);
				// Flinging right over the content area pops one page through backPressed; the
				// fragment's own gesture callbacks are not used by this detector.
				gestureDetector = new GestureDetector(mActivity, new MyGestureListener(mActivity) {

					@Override
					public void onFling2RightDetected() {
						backPressed();
					}
				});
				subscriptionContentConter.setGestureDetector(gestureDetector);

				// initSubContent(false) builds a holder without adding its view; its list, spinner
				// and adapter are then swapped for the root layout's own views, so the root page
				// uses lvCataContent, which gets no scroll listener here and so does not page-load
				// more.
				mParentHolder = initSubContent(false);
				vContent.setTag(mParentHolder);
				mParentHolder.lvContent = lvCataContent;
				mParentHolder.pbChannelWait = pbCataWait;
				mParentHolder.adapter = adapter;

				int nSchoolId = SaveLoginInfo.getSchoolId(mActivity);
				int nAreaId = SaveLoginInfo.getAreaId(mActivity);
				String version = "";
				try {
					PackageInfo packInfo = mActivity.getPackageManager().getPackageInfo(
							mActivity.getPackageName(), 0);
					// The installed version name is the default and is replaced by
					// ProductConfig.version when that is non-empty.
					version = packInfo.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (!StringUtil.isEmpty(ProductConfig.version)) {
					version = ProductConfig.version;
				}

				// Fills the catalog URL template with product, area, school, client type, version
				// and screen density; the page placeholder stays in and is filled by wrapUrl.
				mParentHolder.url = String.format(WebInterfaces.RESOURCE_CATALOG_APP_RSS,
						ProductConfig.productId, nAreaId, nSchoolId, ProductConfig.clientType,
						version, DisplayUtil.getDisplayMetrics(
								mActivity.getApplicationContext()).densityDpi);

				// The root page sends -1 as its resource type to the load task.
				mParentHolder.resType = -1;

				loadResourceData(mParentHolder);
				// The root page is loaded at once with page 1, unlike sublists, which start
				// loading when their slide-in animation ends.
				mParentHolder.task.execute(new String[] { wrapUrl(mParentHolder.url, 1),
						"" + mParentHolder.resType });

				// Flag 0 binds only to a service that is already running or started elsewhere; the
				// binder arrives later in onServiceConnected.
				mActivity.bindService(new Intent(mActivity, RssCloudService.class), this, 0);
	}

	private String wrapUrl(String url, int curpage) {

		// Replaces every "p_a_g_e" placeholder with the page number, so a template with
		// "page=p_a_g_e" and curpage 3 gives "page=3".
		url = url.replace("p_a_g_e", "" + curpage);

		return url;
	}

	protected boolean noNetwork() {
		// Shows the no-network toast as a side effect and returns true when there is no
		// connection.
		boolean hasNetwork = NetUtil.checkNetwork(mActivity);
		if (!hasNetwork) {
			ToastManager.showNoNetWorkMessage(mActivity);
		}
		return !hasNetwork;
	}

	// 初始化二级内容
	private SubContentViewHolder initSubContent(boolean isAdd) {
		// Each page gets its own resource list and adapter, wired with the shared DAO and with
		// this fragment as subscription listener.
		List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
		ContentCenterResourceAdapterZS adapter = new ContentCenterResourceAdapterZS(mActivity,
				resources);
		adapter.setCollectionsDao(collectionsDao);
		adapter.setSubscriptionListener(this);
		SubContentViewHolder holder = new SubContentViewHolder();
		View vSubContent = LayoutInflater.from(mActivity).inflate(R.layout.content_center_sublist, null);
		holder.ivBack = (ImageView) vSubContent.findViewById(com.gartetor.core.R.id.btnBack);
		if (holder.ivBack != null) {
			holder.ivBack.setVisibility(View.VISIBLE);
			holder.ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The page back icon delegates to the activity's back handling rather than
					// popping the stack directly.
					mActivity.onBackPressed();
				}
			});
		}
		holder.ivHome2 = (ImageView) vSubContent.findViewById(R.id.ivHome);
		holder.ivHome2.setVisibility(View.VISIBLE);
		// The sublist home icon is handled in onClick under R.id.ivHome.
		holder.ivHome2.setOnClickListener(this);

		holder.tvSubTitle = (TextView) vSubContent.findViewById(com.gartetor.core.R.id.tvTitle);
		holder.lvContent = (ListView) vSubContent.findViewById(com.gartetor.R.id.lvContent);
		holder.pbChannelWait = vSubContent.findViewById(com.gartetor.R.id.pbSubContentWait);
		// The spinner starts visible and is hidden by the first load's onPostExecute.
		holder.pbChannelWait.setVisibility(View.VISIBLE);

		holder.footerView = LayoutInflater.from(mActivity).inflate(com.gartetor.R.layout.listview_footer_more, holder.lvContent, false);
		holder.rlWaitMore = (RelativeLayout) holder.footerView.findViewById(com.gartetor.R.id.rlWaitMore);
		Button btnMore = (Button) holder.footerView.findViewById(com.gartetor.R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		// The footer holds the load-more spinner; the more button is hidden, so further pages load
		// only by scrolling.
		holder.lvContent.addFooterView(holder.footerView);
		// The holder is set as the list's tag so onScroll can find the page state from the list
		// view alone.
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(true);

		holder.lvContent.setOnScrollListener(this);
		holder.lvContent.setAdapter(adapter);
		holder.lvContent.setOnItemClickListener(this);
		holder.adapter = adapter;
		vSubContent.setTag(holder);

		// Only sublists are added to the container and the stack; the root call passes false.
		if (isAdd) {
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}

		return holder;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come from RssChannelContentActivity started by gotoChannelContentActivity, which
		// passed the list position and channel.
		if (requestCode == CHANNEL_REQUEST_CODE && data != null) {
			boolean isAdded = data.getBooleanExtra("isAdded", false);
			int position = data.getIntExtra("position", -1);
			RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
			if (isAdded) {
				SubContentViewHolder holder = getCurHolder();
				List<IResourceInfo> resources = holder.adapter.getResourcesList();
				// A position of zero or more indexes the current page's adapter list directly;
				// otherwise the channel is found by matching uuid, stopping at the first match.
				if (position > -1) {
					RssChannelInfo channelInfo2 = (RssChannelInfo) resources.get(position);
					// Add state 2 is set on the item once the channel has been added, then the
					// adapter is refreshed.
					channelInfo2.setAddState(2);
				} else if (channelInfo != null) {
					String uuid = channelInfo.getUuid();
					for (IResourceInfo resource : resources) {
						if (resource instanceof RssChannelInfo) {
							RssChannelInfo channelInfo2 = (RssChannelInfo) resource;
							if (channelInfo2.getUuid().equals(uuid)) {
								channelInfo2.setAddState(2);
								break;
							}
						}
					}
				}
				getCurHolder().adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取控件
	 */
	private void injectViews() {
		
		mRefreshView = mContainer.findViewById(R.id.rlRefresh);
		mRefreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reloads the root page only while no sublist is open, hiding the refresh
				// view and showing the spinner again.
				if (subContents.size() <= 1) {
					mRefreshView.setVisibility(View.GONE);
					mParentHolder.pbChannelWait.setVisibility(View.VISIBLE);

					// A new task is made each time, since each load task is executed only once.
					loadResourceData(mParentHolder);
					mParentHolder.task.execute(new String[] { wrapUrl(mParentHolder.url, 1),
							"" + mParentHolder.resType });
				}

			}
		});
		
		// The shared title bar in this layout is hidden.
		mContainer.findViewById(com.gartetor.R.id.titleBar).setVisibility(View.GONE);
		subscriptionContentConter = (GestureRelativeLayout) mContainer
				.findViewById(com.gartetor.R.id.subscriptionContentConter);
		vContent = mContainer.findViewById(com.gartetor.R.id.llContentCenter);
		mBtnBack = (Button) mContainer.findViewById(R.id.btnBack1);
		tvTitle = (TextView) mContainer.findViewById(com.gartetor.core.R.id.tvTitle);
		mIvHome1 = (ImageView) mContainer.findViewById(R.id.ivHome1);
		lvCataContent = (ListView) mContainer.findViewById(com.gartetor.R.id.lvContent);
		btnDone = (ImageView) mContainer.findViewById(com.gartetor.core.R.id.btnDone);
		pbCataWait = mContainer.findViewById(com.gartetor.R.id.pbContentWait);

		btnDone.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.gartetor.core.R.id.btnDone) {
			// The done button only sets a transition animation on the activity.
			mActivity.overridePendingTransition(com.gartetor.core.R.anim.hold, com.gartetor.core.R.anim.slide_out_bottom);
		} else if (id == com.gartetor.R.id.btnMore) {

		} else if (id == R.id.btnBack1) {
			getActivity().onBackPressed();
		} else if (id == R.id.ivHome1) {
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				getActivity().sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
			}
		} else if (id == R.id.ivHome) {
			// The sublist home icon pops the current page first and then sends the home broadcast
			// when an action is configured.
			backPressed();
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				getActivity().sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
			}
		}
	}

	private SubContentViewHolder getCurHolder() {
		// The tag of the top stack view is the holder of the page on screen.
		return (SubContentViewHolder) subContents.get(subContents.size() - 1).getTag();
	}

	/**
	 * Returns false when only the root page is shown so the caller can handle back itself;
	 * otherwise starts the pop animation and returns true.
	 */
	public boolean backPressed() {
		boolean handled = true;
		if (subContents.size() > 1) {
			showSubContent(false);
		} else {
			handled = false;
		}
		return handled;
	}

	private void showSubContent(boolean isShow) {
		// Needs at least two stack entries, the new or top page and the one under it; nothing
		// happens while another transition is running.
		if (!isInitContent) {
			final View vSubContent = subContents.get(subContents.size() - 1);
			View prevContent = subContents.get(subContents.size() - 2);
			if (isShow) {
				vSubContent.setVisibility(View.VISIBLE);
				vSubContent.startAnimation(animRightIn);
				// When the slide-in ends, the last registered mControlTaskListener runs, which
				// starts the load task set up by the latest loadResourceData, so that call must
				// come before this one.
				animRightIn.setAnimationListener(new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						if (mControlTaskListener != null) {
							mControlTaskListener.onExecuteTask();
						}
					}

				});
				prevContent.startAnimation(animLeftOut);
			} else {
				vSubContent.clearAnimation();
				// Popping slides the top page out to the right while the page below scales back in
				// from the left.
				vSubContent.startAnimation(animRightOut);
				animRightOut.setAnimationListener(new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// The page is dropped only after its slide-out finishes, so it stays
						// visible for the whole animation.
						removeSubContentView(vSubContent);
					}
				});
				prevContent.startAnimation(animLeftIn);
			}
		}
	}

	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
		// Stops the page's load tasks before its view goes away.
		clearSubContentData(holder);

		// The view removal is posted to the main thread so it runs after this animation callback
		// returns; the stack entry is removed straight away.
		new Handler().post(new Runnable() {
			public void run() {
				subscriptionContentConter.removeView(vSubContent);
			}
		});

		// Clears the transition flag set when the slide-out started, allowing the next push or
		// pop.
		isInitContent = false;
		subContents.remove(vSubContent);
	}

	protected void clearSubContentData(SubContentViewHolder holder) {
		holder.loadingMore = false;
		// The spinner and footer wait view are nulled so late task callbacks, which check for
		// null, leave them alone.
		holder.pbChannelWait = null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
		if (holder.task != null) holder.task.cancel(true);
		if (holder.moreTask != null) holder.moreTask.cancel(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unbindService(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list's tag is its page holder, set in initSubContent.
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		// Load more fires when the last row, including the footer, is visible and no load is
		// running; with 20 items per page plus footer, totalItemCount is 21, and if all 21 fit on
		// screen then 21 - 1 equals countCurPage 20 and the next page loads without scrolling.
		if (totalItemCount > 1 && (firstVisibleItem > 0 || totalItemCount - 1 == holder.countCurPage)
				&& visibleItemCount + firstVisibleItem == totalItemCount && !holder.loadingMore) {
			// Set before the request so further scroll events do not start a second load for the
			// same page.
			holder.loadingMore = true;
			loadMoreResource(holder);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Kept for the subscription calls below; the disconnect callback leaves the reference in
		// place.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onAddSubscription(String cataId, IResourceInfo resource) {
		// Channels send their uuid, channel and resource type; web apps send id and name, with
		// type 10 when isWebApp is true and 0 otherwise.
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(),
						channelInfo.getChannel(), channelInfo.getResourceType());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, appInfo.getId(), appInfo.getName(),
						appInfo.isWebApp() ? 10 : 0);
			}
		}
		// The statistic is recorded even when the binder was not connected and no request was
		// sent.
		StatWrapper.onAddSubscribe(mActivity);
	}

	@Override
	public void onDelSubscription(String cataId, IResourceInfo resource) {
		// Stays null when nothing was deleted, in which case no cover file is touched.
		String coverPath = null;
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null && channelInfo != null) {
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(),
						channelInfo.getResourceType());
				// The cached cover image is found by the resource id and deleted below if it
				// exists on disk.
				coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null && appInfo != null) {
				rssCloudBinder.deleteSubscription(appInfo.getId(), appInfo.isWebApp() ? 10 : 0);
				coverPath = ResourcePathGenerator.getLocalImagePathById(appInfo.getId());
			}
		}
		// 清除专辑封面图标
		if (coverPath == null) {
			return;
		}
		File f = new File(coverPath);
		if (f.exists()) {
			f.delete();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing without a network, apart from the toast from noNetwork.
		if (noNetwork()) {
			return;
		}
		// Items are read from the top page's adapter, since only that page can receive taps.
		SubContentViewHolder holder = getCurHolder();
		IResourceInfo resource = (IResourceInfo) holder.adapter.getItem(position);
		if (resource instanceof RssCataInfo) {
			RssCataInfo cataInfo = (RssCataInfo) resource;
			// Catalog type 17 opens AddRssActivity for the catalog instead of pushing a sublist.
			if (cataInfo.getResourceType() == 17) {
				mActivity.startActivity(
						new Intent(mActivity, AddRssActivity.class)
								.putExtra("cataId", cataInfo.getCataId()));
				mActivity.overridePendingTransition(com.gartetor.core.R.anim.slide_in_right, com.gartetor.core.R.anim.hold);
			} else {
				// Pushes a new page onto the stack; its data loads when the slide-in animation
				// ends.
				SubContentViewHolder subHolder = initSubContent(true);
				subHolder.cataId = cataInfo.getCataId();
				subHolder.adapter.setCataId(cataInfo.getCataId());

				subHolder.url = cataInfo.getChildUrl();
				subHolder.resType = cataInfo.getResourceType();
				loadResourceData(subHolder);

				subHolder.tvSubTitle.setText(cataInfo.getCataName());
				showSubContent(true);
			}
		} else if (resource instanceof RssChannelInfo) {
			// Channel items open the channel screen for a result; other resource types do nothing
			// on tap.
			gotoChannelContentActivity(holder, position, resource);
		}
	}

	/**
	 * Sets up, but does not start, a first-page load for the holder; the task is started either
	 * directly by the caller or by mControlTaskListener after the slide-in.
	 */
	private void loadResourceData(final SubContentViewHolder holder) {
		ContentCenterResourceLoadTask task = new ContentCenterResourceLoadTask(mActivity);
		holder.task = task;
		task.setCollectionsDao(collectionsDao);
		AsyncTaskListenerImpl listener = new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// The adapter is cleared before each first-page load, so a refresh replaces the
				// old rows.
				holder.adapter.clear();
			}

			@Override
			public void onUpdateProgress(final Object obj) {
				resourceOnUpdateProgress(holder, obj);
			}

			@Override
			public void onPostExecute(final Object obj) {
				notifyDataChanged(holder);
				RssPageInfo pageInfo = (RssPageInfo) obj;
				// With more pages available, loadingMore is cleared to allow scroll loading; on
				// the last page the footer is removed and loadingMore stays true, so no further
				// loads run.
				if (pageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				} else {
					holder.lvContent.setFooterDividersEnabled(true);
					holder.lvContent.removeFooterView(holder.footerView);
				}

				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
				// Items per page from the response, used by onScroll to detect a page that fits on
				// screen.
				holder.countCurPage = pageInfo.getNumPerPage();
				
			    // The refresh view shows only when the root page is alone and empty after loading.
			    if (holder.adapter != null && holder.adapter.getCount() == 0
			    		&& subContents.size() <= 1) {
			    	mRefreshView.setVisibility(View.VISIBLE);
			    } else {
			    	mRefreshView.setVisibility(View.GONE);
			    }
			}

		};
		task.setAsyncTaskListener(listener);

		// Replaces any earlier listener, so only the most recently prepared holder is started by
		// the animation callback.
		mControlTaskListener = new OnControlTaskListener() {

			@Override
			public void onExecuteTask() {
				holder.task.execute(new String[] { wrapUrl(holder.url, 1), "" + holder.resType });
			}

			@Override
			public void onCancelTask() {
				holder.task.cancel(true);
			}
		};
	}

	private void loadMoreResource(final SubContentViewHolder holder) {
		holder.rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterResourceLoadTask moreTask = new ContentCenterResourceLoadTask(mActivity);
		holder.moreTask = moreTask;
		moreTask.setCollectionsDao(collectionsDao);
		AsyncTaskListenerImpl listener = new AsyncTaskListenerImpl() {

			@Override
			public void onUpdateProgress(final Object obj) {
				resourceOnUpdateProgress(holder, obj);
			}

			@Override
			public void onPostExecute(final Object obj) {
				notifyDataChanged(holder);
				RssPageInfo rssPageInfo = (RssPageInfo) obj;
				// The next page's arrival clears loadingMore only when more pages remain; on the
				// last page it stays true and scroll loading stops.
				if (rssPageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				}
				if (holder.rlWaitMore != null){
					holder.rlWaitMore.setVisibility(View.GONE);
				}
				
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}

		};
		moreTask.setAsyncTaskListener(listener);
		// The page number is raised before the request, so after page 1 the URL asks for page 2.
		holder.nowPage++;
		moreTask.execute(new String[] { wrapUrl(holder.url, holder.nowPage), "" + holder.resType });
	}

	private void resourceOnUpdateProgress(final SubContentViewHolder holder, final Object obj) {
		// Each streamed item is added to the adapter as it arrives, before its icon is fetched.
		IResourceInfo resource = (IResourceInfo) obj;
		holder.adapter.add(resource);
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			// Channel icons are fetched only when both the image URL and the uuid are non-empty.
			if (channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("")
					&& channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")) {
				String uuid = channelInfo.getUuid();
				// The image URL is relative to the RSS base URL, except for resource types 16 and
				// 17, whose image URL is used as given.
				String url = WebInterfaces.RSS_BASE_URL + channelInfo.getImgUrl();
				if (channelInfo.getResourceType() == 16
						|| channelInfo.getResourceType() == 17) {
					url = channelInfo.getImgUrl();
				}
				final String path = ResourcePathGenerator.getLocalIconPathById(uuid);
				if (!TextUtils.isBlank(path)) {
					File fileIcon = new File(path);
					// An icon is downloaded only when no cached file exists at its local path, so
					// each icon is fetched once.
					if (!fileIcon.exists()) {
						OnLoadingListener loadingListener = new OnLoadingListener() {
							@Override
							public void onStarted(String imageUri, View view) {
							}

							@Override
							public void onFailed(String imageUri, View view,
									LoadingException exception) {
							}

							@Override
							public void onComplete(String imageUri, View view, Bitmap bitmap) {
								if (bitmap != null) {
									// The bitmap is written as PNG to the cache path and the list
									// is refreshed to show it; failures and cancels are ignored.
									Utils.savePNG(bitmap, path);
									notifyDataChanged(holder);
								}
							}

							@Override
							public void onCancelled(String imageUri, View view) {
							}
						};
						mImageLoader.loadImage(url, loadingListener);
					}
				}
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			String id = appInfo.getId();
			// Web app icons use the phone icon URL as given and are cached by app id.
			String url = appInfo.getPhoneIcon();
			final String path = ResourcePathGenerator.getLocalIconPathById(id);
			if (!TextUtils.isBlank(path)) {
				File fileIcon = new File(path);
				if (!fileIcon.exists()) {
					OnLoadingListener loadingListener = new OnLoadingListener() {
						@Override
						public void onStarted(String imageUri, View view) {
						}

						@Override
						public void onFailed(String imageUri, View view, LoadingException exception) {
						}

						@Override
						public void onComplete(String imageUri, View view, Bitmap bitmap) {
							if (bitmap != null) {
								Utils.savePNG(bitmap, path);
								notifyDataChanged(holder);
							}
						}

						@Override
						public void onCancelled(String imageUri, View view) {
						}
					};
					mImageLoader.loadImage(url, loadingListener);
				}
			}
		}
	}

	private void notifyDataChanged(final SubContentViewHolder holder) {
		// Adapter refreshes are posted to the UI thread because task and image callbacks may run
		// on other threads.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				holder.adapter.notifyDataSetChanged();
			}
		});
	}

	private void gotoChannelContentActivity(SubContentViewHolder holder, int position, IResourceInfo resource) {
		RssChannelInfo channelInfo = (RssChannelInfo) resource;
		Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		intent.putExtra("from", "contentCenter");
		// The position and catalog id are passed along so onActivityResult can mark the right item
		// in this page's list.
		intent.putExtra("position", position);
		intent.putExtra("cataId", holder.cataId);
		startActivityForResult(intent, CHANNEL_REQUEST_CODE);
		mActivity.overridePendingTransition(com.gartetor.core.R.anim.slide_in_right, com.gartetor.core.R.anim.scale_out_left);
	}

	/**
	 * Per-page state: views, adapter, URL template and resource type, the first-page and load-more
	 * tasks, and paging counters.
	 */
	private class SubContentViewHolder {
		boolean isCanceled = false;
		String cataId;
		ListView lvContent;
		ContentCenterResourceAdapterZS adapter;
		TextView tvSubTitle;
		/**
		 * task loads the first page; moreTask is the most recent load-more request.
		 */
		ContentCenterResourceLoadTask task, moreTask;
		String url;

		int resType;

		/**
		 * nowPage is the last page requested, starting at 1; countCurPage is the page size from
		 * the last response.
		 */
		int countCurPage, nowPage = 1;
		/**
		 * Starts true so no scroll load runs until the first page reports more pages.
		 */
		boolean loadingMore = true;
		View pbChannelWait, footerView;
		RelativeLayout rlWaitMore;
		ImageView ivBack, ivHome2;
	}
}

/*
 * Shows a swipeable full-screen gallery of poster entries whose list is owned by a bound image
 * service, and lets the user praise, save or share the current entry. On creation the activity
 * binds two services. When the image service connects, its list replaces the local one, the pager
 * is refreshed, and a change listener keeps the two in sync as further pages arrive. Each pager
 * page is an inner fragment that reads its entry straight from the activity's shared list by
 * position. It loads a large image from a local cache or the network, and fills the overlay bars
 * with text. Praise requests run on a worker thread and report back through a handler. Closing the
 * activity returns the current position and whether any praise succeeded.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourceManager;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.util.WebInterfaceUtils;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.BestLibsTranslationAnimation;
import com.gartetor.widget.PhotoView;
import com.gartetor.widget.PhotoViewAttacher;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BestBeautifulLibImageActivity extends DefaultFragmentActivity {

	/**
	 * Created before any data exists; its count follows contentList, which starts empty and is
	 * swapped for the service's list once the image service connects.
	 */
	private ImagePagerAdapter adapter;
	private ViewPager mViewPager;
	/**
	 * Each entry is a map whose "bestLibsInfo" key holds the item shown on one page; fragments
	 * read and update these objects in place.
	 */
	private List<Map<String, BestLibsInfo>> contentList;
	private ImageServiceConnection imageServiceConn;
	/**
	 * Stays null until the login service connects; because that binding does not auto-create the
	 * service, it may stay null for the whole session.
	 */
	private LoginService.LoginServiceBinder loginServiceBinder;
	private LoginServiceConnection loginServiceConn;
	/**
	 * The list key passed to every image-service call, taken from the launching intent; the value
	 * "my" also changes how the author line is built.
	 */
	private String from;
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;
	/**
	 * Used both as the value substituted for "{type}" in image URLs and as the prefix of the local
	 * cache filename, so loading, saving and sharing all resolve the same file.
	 */
	private final String preString = "big";
	private final int PRAISE_RESULT = 0x00;
	/**
	 * Set once any praise request on any page succeeds, and handed back to the caller in
	 * onBackPressed.
	 */
	private boolean isAddToPraise = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best_library_image);
		from =getIntent().getStringExtra("from");
		mViewPager = (ViewPager)findViewById(R.id.pager);
		contentList = new ArrayList<Map<String,BestLibsInfo>>();
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		loginServiceConn = new LoginServiceConnection();
		// Flag 0 binds only if the login service is already running; addToPraise tolerates a null
		// binder in that case.
		bindService(new Intent(BestBeautifulLibImageActivity.this,LoginService.class), loginServiceConn, 0);
		imageServiceConn = new ImageServiceConnection();
		// BIND_AUTO_CREATE starts the image service if needed; the pager stays empty until
		// ImageServiceConnection receives the binder.
		bindService(new Intent(BestBeautifulLibImageActivity.this,BestBeautifulLibImageService.class), imageServiceConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 页面 BestLibImageFragment1 是内部类, 系统不能重建它: 不保存, 重建时从头显示
	}

	@Override
	public void onBackPressed() {
		// The caller receives the page the user stopped on and whether a praise was added, so it
		// can sync its own list.
		Intent intent = new Intent();
		intent.putExtra("position", mViewPager.getCurrentItem());
		intent.putExtra("addToGood", isAddToPraise);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	protected void onDestroy() {
		// Both connections were bound in onCreate, so both are released here before the activity
		// is torn down.
		unbindService(loginServiceConn);
		unbindService(imageServiceConn);
		super.onDestroy();
	};

	/**
	 * Supplies one new fragment per position; it passes only the index, and the fragment looks up
	 * its data in contentList itself.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter{

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) { 
			BestLibImageFragment1 fragment = new BestLibImageFragment1();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			// Request the next page when the second-to-last item is created
			if(imageBinder != null && position == (contentList.size() - 2)){
				imageBinder.loadNextPage(from);
			}
			
			return fragment;
			
		}
	}
	
	@SuppressLint("ValidFragment") 
	public	class BestLibImageFragment1 extends  Fragment implements View.OnClickListener,PhotoViewAttacher.OnPhotoTapListener{

		private PhotoView mImageView;
		private TextView tvNum,tvFrom,tvDate,tvContent,tvPraise,tvCenter,tvPage,tvRanking;
		private int mPosition;
		private View rootView;
		private LinearLayout llWait,rlBottomBar;
		private RelativeLayout rlTopBar;
		/**
		 * The loader instance is shared across pages; it serves both synchronous cache reads and
		 * asynchronous network loads.
		 */
		private SSImageLoader mImageLoader = SSImageLoader.getInstance();

		private MHandler handler;
		private ImageView ivBack,ivShare,ivpraise,ivContent,ivSave;
		private boolean isNullImg;
		/**
		 * Tracks whether the content text is expanded; it is flipped only when a toggle animation
		 * ends.
		 */
		private boolean isVisibleContent = false;
		private ProgressBar pbPraise;
		
		private SharePopupWindow sharePopup;
		private WxClientApi mClieWxClientApi;
	
		/**
		 * 分享
		 */
		private ShareListener shareListener = new ShareListener() {
			
			public ShareBean getShareBean() {
				return getTheShareBean();
			}
			
		};
		
		/**
		 * Builds a separate fragment with the same "position" argument layout that getItem uses.
		 */
		public BestLibImageFragment1 getInstance(int position) {
			BestLibImageFragment1 f = new BestLibImageFragment1();
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// Only finds views and wires listeners here; data binding waits for onActivityCreated,
			// when the arguments and activity are available.
			rootView = inflater.inflate(R.layout.image_detail_fragment, null);
			mImageView = (PhotoView) rootView.findViewById(R.id.imageView);
			rlTopBar = (RelativeLayout)rootView.findViewById(R.id.rlTopBar);
			rlBottomBar = (LinearLayout)rootView.findViewById(R.id.rlBottomBar);
			ivBack = (ImageView)rootView.findViewById(R.id.ivBack);
			ivShare = (ImageView)rootView.findViewById(R.id.ivShare);
			ivpraise = (ImageView)rootView.findViewById(R.id.ivPraise);
			ivSave = (ImageView)rootView.findViewById(R.id.ivSave);
			ivContent = (ImageView)rootView.findViewById(R.id.ivContent);
			tvFrom = (TextView)rootView.findViewById(R.id.tvFrom);
			tvNum = (TextView)rootView.findViewById(R.id.tvNum);
			tvDate = (TextView)rootView.findViewById(R.id.tvDate);
			tvContent = (TextView)rootView.findViewById(R.id.tvContent);
			llWait = (LinearLayout)rootView.findViewById(R.id.llWait);
			// The wait indicator starts visible and is hidden once a bitmap is shown or the entry
			// turns out to have no image.
			llWait.setVisibility(View.VISIBLE);
			tvPraise = (TextView)rootView.findViewById(R.id.tvPraise);
			tvCenter = (TextView)rootView.findViewById(R.id.tvCenter);
			tvPage = (TextView)rootView.findViewById(R.id.tvPage);
			tvRanking = (TextView)rootView.findViewById(R.id.tvRanking);
			pbPraise = (ProgressBar)rootView.findViewById(R.id.pbPraise);
			mImageView.setOnClickListener(this);
			mImageView.setOnPhotoTapListener(this);
			ivBack.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			ivpraise.setOnClickListener(this);
			ivContent.setOnClickListener(this);
			ivSave.setOnClickListener(this);
			return rootView;
		}

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Created on the main thread, so praise results posted from the worker thread are
			// handled on the UI thread.
			handler = new MHandler();
			// 获取分享的popwindow
			sharePopup = new SharePopupWindow(getActivity(), shareListener);
			mClieWxClientApi = WxClientApi.getInstance(getActivity());
			mClieWxClientApi.registerApp();
			
			// mPosition indexes contentList for every later lookup on this page, so it must be set
			// before any handler or click uses it.
			mPosition = getArguments().getInt("position");
			tvPage.setText((mPosition+1)+"/"+contentList.size());
			BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
			// Share stays hidden until setImageBitmap confirms a bitmap is shown and the entry's
			// check flag is 1.
			ivShare.setVisibility(View.GONE);
			
			// Entries without an image show a stretched default background, and the save button is
			// hidden.
			if(StringUtil.isEmpty(bestLibsInfo.getImageUrl())){
				llWait.setVisibility(View.GONE);
				mImageView.setBackgroundResource(R.drawable.best_libs_img_default_bg_xml);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				isNullImg = true;
				ivSave.setVisibility(View.GONE);
			}else{
				isNullImg = false;
				mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				String bigUrl = bestLibsInfo.getImageUrl().replace("{type}",preString );
				int screenWidth = DisplayUtil.getScreenWidthInPx(getApplicationContext());
				int screenHeight = DisplayUtil.getScreenHeightInPx(getApplicationContext());
				// The cache path is derived from the big URL with the "big" prefix; saveImage and
				// getTheShareBean compute the same path to find this file.
				final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(bigUrl,preString);
				// Tries the disk cache first, decoded at screen size, to avoid a network request
				// when the image was already fetched.
				Bitmap bitmap = mImageLoader.loadLocalImageSync(path, new ImageSize(screenWidth, screenHeight));
				if(bitmap!=null){
					setImageBitmap(bitmap);
				}else{
					mImageLoader.loadImage(bigUrl, new SimpleOnLoadingListener(){
						@Override
						public void onComplete(String imageUri, View view, Bitmap loadedImage) {
							if(loadedImage!=null){
								setImageBitmap(loadedImage);
								// The downloaded bitmap is written to the cache path, so later
								// visits, saving and sharing can read it locally.
								Utils.savePNG(loadedImage,path);
							}
						}
					});
				}
			}
			if(!StringUtil.isEmpty(bestLibsInfo.getContent())){
				// Without an image, the text is centred on the page and the expand toggle is
				// hidden; with an image, it goes in the bottom bar and showContent starts an
				// initial toggle animation.
				if(isNullImg){
					tvCenter.setText(bestLibsInfo.getContent());
					tvCenter.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
				}else{
					tvContent.setText(bestLibsInfo.getContent());
					ivContent.setVisibility(View.VISIBLE);
					showContent();
				}
			}else{
				tvCenter.setVisibility(View.GONE);
				ivContent.setVisibility(View.GONE);
			}
			StringBuffer author = new StringBuffer("来自：");
			if(!StringUtil.isEmpty(bestLibsInfo.getSchoolName())){
				author.append(bestLibsInfo.getSchoolName());
			}
			if(!StringUtil.isEmpty(bestLibsInfo.getUserName())){
				// For the "my" list, the logged-in user's stored name is shown in place of the
				// entry's user name.
				if(from.equals("my")){
					author.append("   "+SaveLoginInfo.getName(getApplicationContext()));
				}else{
					author.append("   "+bestLibsInfo.getUserName());
				}
			}
			tvFrom.setText(author);
			tvFrom.setVisibility(View.VISIBLE);
			if(!StringUtil.isEmpty(bestLibsInfo.getOrders())){
				tvRanking.setText("排名："+bestLibsInfo.getOrders());
				tvRanking.setVisibility(View.VISIBLE);
			}else{
				tvRanking.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(bestLibsInfo.getNumber())){
				tvNum.setText("编号："+bestLibsInfo.getNumber());
				tvNum.setVisibility(View.VISIBLE);
			}else{
				tvNum.setVisibility(View.GONE);
			}
			long insertTime = bestLibsInfo.getInsertTime();
			if(insertTime>0){
				long currentTime = System.currentTimeMillis();
				// Elapsed seconds since insertion; an insertTime of 0 or less hides the date line.
				long time = (currentTime - insertTime)/1000;
				String dateString = getTimeString(time);
				tvDate.setText("时间："+dateString);
				tvDate.setVisibility(View.VISIBLE);
			}else{
				tvDate.setVisibility(View.GONE);
			}
			// Shown count comes from the shared entry object, so a praise made earlier on another
			// instance of this page is reflected.
			tvPraise.setText(bestLibsInfo.getGoodSize()+"");
		}
		
		/**
		 * Buckets elapsed seconds into the largest whole unit, with a month counted as 30 days and
		 * a year as 12 such months (360 days). For example, 7200 gives 120 minutes, which is at
		 * least 60, so the hour count of 2 is used and the result is "2小时前". A gap of 40 days
		 * (3456000 seconds) gives 40 days, at least 30, so the result is "1月前".
		 */
		private String getTimeString(long time) {
			String text = null;
			if(time < 60){
				text = "刚刚";
			}else{
				int m = (int) time/60;
				if(m < 60){
					text = m+"分钟前";
				}else{
					int h = (int) (time/3600);
					if(h<24){
						text = h+"小时前";
					}else{
						int d = (int) time/(24*3600);
						if(d < 30){
							text = d+"天前";
						}else{
							int mon = (int) (time/(30*24*3600));
							if(mon < 12){
								text = mon+"月前";
							}else{
								int y = (int) (time/(12*30*24*3600));
								text = y+"年前";
							}
						}
					}
				}
			}
			return text;
		}

		/**
		 * Single path for showing a bitmap, whether it comes from the cache or from the network
		 * callback; it also hides the wait view and decides whether sharing is allowed.
		 */
		private void setImageBitmap(Bitmap bitmap) {
			if(bitmap!=null){
				llWait.setVisibility(View.GONE);
				mImageView.setImageBitmap(bitmap);
				mImageView.setTag(1);
				BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
				// Sharing is offered only for entries whose check flag is 1.
				if(bestLibsInfo.getIsCheck()==1){
					ivShare.setVisibility(View.VISIBLE);
				}else{
					ivShare.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;
			case R.id.ivShare:
				sharePopup.show();
				break;
			case R.id.ivPraise:
				addToPraise();
				break;
			case R.id.ivContent:
				showContent();
				break;
			// Taps on the photo are handled in onPhotoTap, so a plain click on it does nothing.
			case R.id.imageView:
				break;	
			case R.id.ivSave:
				saveImage();
				break;
			}
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Tapping the photo toggles the top bar, bottom bar and page counter together, fading
			// them out if shown and in if hidden.
			if(rlTopBar.getVisibility() == View.VISIBLE){
				AnimationHelper.viewOutWithAnimation(rlTopBar, R.anim.alpha_fade_out);
				AnimationHelper.viewOutWithAnimation(rlBottomBar, R.anim.alpha_fade_out);
				AnimationHelper.viewOutWithAnimation(tvPage, R.anim.alpha_fade_out);
			}else{
				rlTopBar.setVisibility(View.VISIBLE);
				rlBottomBar.setVisibility(View.VISIBLE);
				tvPage.setVisibility(View.VISIBLE);
				AnimationHelper.viewInWithAnimation(rlTopBar, R.anim.alpha_fade_in);
				AnimationHelper.viewInWithAnimation(rlBottomBar, R.anim.alpha_fade_in);
				AnimationHelper.viewInWithAnimation(tvPage, R.anim.alpha_fade_in);
			}
		}

		/**
		 * 图片保存到本地
		 * */
		private void saveImage() {
			// Saving works only from the cached big image; if the image was never downloaded, the
			// user is told there is no image.
			BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
			// 复制文件的名称
			String photoName = new StringBuffer().append(bestLibsInfo.getSchoolName()).append("_").append(bestLibsInfo.getUserName())
					.append("_").append(bestLibsInfo.getNumber()).append(".jpg").toString()
					.replace('/', '_').replace('\\', '_');
			// 保存到本地
			File photoDir = ResourceManager.getInstance().getResourceDirectoryByType("beautiful_library_photo");
			String bigUrl = bestLibsInfo.getImageUrl().replace("{type}",preString );
			String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(bigUrl,preString);
			Bitmap bitmap = mImageLoader.loadLocalImageSync(path, new ImageSize(DisplayUtil.getScreenWidthInPx(getApplicationContext()), DisplayUtil.getScreenHeightInPx(getApplicationContext())));
			if (StringUtil.isEmpty(bestLibsInfo.getImageUrl())||bitmap==null) {
				ToastManager.showTextToast(getApplicationContext(), "暂无图片");
			} else {
				if(bitmap!=null){
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String desPath = photoDir.getAbsolutePath() + "/" + photoName;
						if (!StringUtil.isEmpty(path)&&!StringUtil.isEmpty(desPath)) {
							File srcFile = new File(path);
							File desFile = new File(desPath);
							// An existing file with the same name is treated as already saved and
							// reported as a success, without copying.
							if (desFile.exists()) {
								ToastManager.showTextToast(getApplicationContext(),"图片已成功保存为" + desPath);
							} else {
								if (!desFile.exists()) {
									try {
										FileUtils.copyFile(srcFile, desFile);
										try {
											// Registering with the media store is attempted
											// separately, so a failure there still counts the file
											// copy as saved.
											MediaStore.Images.Media.insertImage(getContentResolver(), desFile.getAbsolutePath(),desFile.getName(), "");
										} catch (Exception e) {
											e.printStackTrace();
										}
										ToastManager.showTextToast(getApplicationContext(),"图片已成功保存为" + desPath);
									} catch (Exception e) {
										System.err.println(e);
										e.printStackTrace();
										ToastManager.showTextToast(getApplicationContext(), "图片保存失败");
										return;
									}
								}
							}
						}
					}
				}
				
			}
		}

		/**
		 * 添加点赞
		 * */
		private void addToPraise() {
			// Checks run in order: network, then login; a missing login binder skips the login
			// check.
			if(!NetUtil.checkNetwork(getApplicationContext())){
				ToastManager.showNoNetWorkMessage(getApplicationContext());
				return;
			}
			if (loginServiceBinder != null && loginServiceBinder.checkNeedLogin(getActivity())) {
				return;
			}
			BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
			// The URL carries the current user id and this entry's id, and is signed through
			// getTokenUrl.
			String url = WebInterfaceUtils.getTokenUrl("http://posters.example/apis/activity/addGoodPoster.jspx",new String[]{"uid","posterId"},
					new String[]{SaveLoginInfo.getUid(getActivity()),bestLibsInfo.getId()+""});
			// The praise icon is swapped for a progress bar until MHandler restores it on the
			// result.
			ivpraise.setVisibility(View.INVISIBLE);
			pbPraise.setVisibility(View.VISIBLE);
			addPraiseInThread(url);
		}

		/**
		 * 子线程加入点赞请求
		 * */
		private void addPraiseInThread(final String url) {
			new Thread(){
				public void run() {
					// The network call runs off the UI thread; its reply string is posted to the
					// handler unchanged.
					String msg =JsonParser.addToPraise(url);
					handler.obtainMessage(PRAISE_RESULT, msg).sendToTarget();
				};
			}.start();
		}

		/**
		 * 显示和隐藏图片内容
		 * */
		private void showContent() {
			// Slides the bottom bar by 150dp over 500ms; the animation class decides the
			// direction.
			BestLibsTranslationAnimation animation = new BestLibsTranslationAnimation(rlBottomBar, 500, DisplayUtil.dp2px(getApplicationContext(),150));
			animation.setAnimationListener(new AnimationListenerImpl() {
				public void onAnimationStart(Animation animation) {
					// Clicks on the toggle are blocked while animating, so overlapping animations
					// cannot make isVisibleContent fall out of step with the bar.
					ivContent.setClickable(false);
					if(isVisibleContent){
						ivContent.setImageResource(R.drawable.best_libs_iv_up);
					}else{
						ivContent.setImageResource(R.drawable.best_libs_iv_down);
					}
				}
				public void onAnimationEnd(Animation animation) {
					ivContent.setClickable(true);
					isVisibleContent = !isVisibleContent;
				}
			});
			rlBottomBar.startAnimation(animation);
		}
		
		public void onDestroy() {
			super.onDestroy();
		if (mImageView !=null) {
			// Clearing the drawable lets the large bitmap be released when the page is destroyed.
			mImageView.setImageDrawable(null);
		  }
		}
		
		/**
		 * Returns true when there is no entry or when app data was sent to WeChat, and false for
		 * any other share request.
		 */
		private boolean share2WeiXin(boolean isShareAppInfo, boolean isFriends) {
			if (contentList.get(mPosition).get("bestLibsInfo")==null){
				return true;
			}else {
				ShareBean shareBean = getTheShareBean();
				if (isShareAppInfo){//分享app
					mClieWxClientApi.sendAppData(null, shareBean.getUrl(),shareBean.getSubject(), shareBean.getImage(),shareBean.getContent(), isFriends);
					 return true;
				}
			return false;
			}
		}
		@SuppressLint("DefaultLocale")
		private String getShareParm() {
			return String.format("shareMediaType=%d", 7);
		}
		
		/**
		 * Content longer than the Weibo limit is cut to that length; empty content falls back to a
		 * title string resource as the subject.
		 */
		private ShareBean getTheShareBean() {
			BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
			if (bestLibsInfo==null)
				return null;
			String content;
			if( bestLibsInfo.getContent() != null && bestLibsInfo.getContent().length()>WeiboShareActivity.WEIBO_MAX_LENGTH){
				content = bestLibsInfo.getContent().substring(0, WeiboShareActivity.WEIBO_MAX_LENGTH);
			}else{
				content = bestLibsInfo.getContent();
			}
			ShareBean shareBean = new ShareBean();
			shareBean.setType(7);
			if(StringUtil.isEmpty(content)){
				shareBean.setSubject(getResources().getString(R.string.title_));

			}else{
				shareBean.setSubject(content);
			}
			shareBean.setContent("");
			String bigUrl = bestLibsInfo.getImageUrl().replace("{type}", preString);
			// The big image URL serves as both link and image path, and the local path points at
			// the same cached file the page loads.
			shareBean.setUrl(bigUrl);
			shareBean.setImgPath(bigUrl);
			String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(bigUrl,preString);
			shareBean.setLocalImgPath(path);
			
			return shareBean;
		}
		
		class MHandler extends Handler{

			@Override
			public void handleMessage(Message msg) {
					switch (msg.what) {
					case PRAISE_RESULT:
						ivpraise.setVisibility(View.VISIBLE);
						pbPraise.setVisibility(View.INVISIBLE);
						// Reaching this branch means the request has finished, so the praise icon
						// returns whether or not it succeeded.
						String msgString = (String) msg.obj;
						// A leading "$" marks a successful praise
						if(msgString.startsWith("$")){
							// A successful reply has its "$" markers removed before being toasted;
							// the count shown and stored in the shared entry both rise by one.
							msgString = msgString.replace("$", "");
							// Sets the activity-level flag, so onBackPressed reports a praise even
							// if it happened on an earlier page.
							isAddToPraise = true;
							BestLibsInfo bestLibsInfo = contentList.get(mPosition).get("bestLibsInfo");
							int goodSize = bestLibsInfo.getGoodSize();
							tvPraise.setText((goodSize+1)+"");
							bestLibsInfo.setGoodSize(goodSize+1);
						}
						ToastManager.showTextToast(getApplicationContext(), msgString);
						break;

					default:
						break;
					}
			}
			
		}
	}
	
	/**
	 * Only stores the binder; addToPraise checks for null before using it.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
	
	class ImageServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored before the page list is fetched, so the adapter's next-page
			// request in getItem can use it.
			imageBinder = (BestBeautifulLibImageService.BestBeautifulImageBinder) service;
			// The pager now shows the service's list for this "from" key in place of the empty
			// initial list.
			contentList = imageBinder.getDataList(from)	;
			adapter.notifyDataSetChanged();
			// Jumps to the page the caller asked for; -1 means no position was passed, so the
			// pager stays at the first page.
			int currentItem = getIntent().getIntExtra("position", -1);
			if(currentItem != -1){
				mViewPager.setCurrentItem(currentItem);
			}
			// Further pages loaded by the service come back through this listener, which refreshes
			// the list reference and the adapter.
			imageBinder.setDataSetChangedListener(from, new BestBeautifulLibImageService.DataSetChangedListener() {
				
				@Override
				public void onDataSedChanged() {
					contentList = imageBinder.getDataList(from);
					adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
}

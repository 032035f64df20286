/*
 * Shows a newspaper page in a web view, with a title bar, a favorite toggle and a share button.
 * The title, dxid and detail URL come from the intent. When a "jsonurl" extra is present, a
 * background task fetches a result record and replaces those values before loading its reader URL.
 * The favorite and share buttons stay disabled until a page has finished loading. Favorites are
 * read and written through the ScholarshipManager singleton using a record built from the current
 * fields. Shares are built from the dxid and the "d" query parameter of the detail URL.
 */
package com.gartetor.scholarship.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.ui.WebClientCallback;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;

public class NewsPaperWebViewer extends WebViewer implements View.OnClickListener{

	private TextView tvTitle;
	private ImageView ivFavorite;
	private ImageView ivShare;
	
	/**
	 * Mirrors whether dxid is stored as a favorite, and decides whether a tap adds or removes it.
	 */
	private boolean isFavorite = false;
	private String title;
	private String dxid;
	private String dUrl;
	
	private ScholarShipNpTask scholarShipNpTask;
	public WebClientCallback webClientCallback = new WebClientCallback() {
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}
		
		// This is the only callback with a body, and it enables the two buttons that injectViews
		// left disabled.
		@Override
		public void onPageFinished(WebView view, String url) {
			ivFavorite.setEnabled(true);
			ivShare.setEnabled(true);
		}
		
		@Override
		public void onOverridUrlLoading(WebView view, String url) {
			
		}
	};
	private ScholarshipManager scholarshipManager;

	private SharePopupWindow sharePopup;

	private WxClientApi mClieWxClientApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title = getIntent().getStringExtra("title");
		dxid = getIntent().getStringExtra("dxid");
		dUrl = getIntent().getStringExtra("durl");
		
		// The views used here are assigned in injectViews, so that must have run by the time
		// super.onCreate returns.
		tvTitle.setText(title);
		
		webClient.setWebClientCallback(webClientCallback);
		
		ivFavorite.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		
		scholarshipManager = ScholarshipManager.getInstance();
		// The first icon comes from the stored favorites, keyed by the dxid taken from the intent.
		if(scholarshipManager.isInFavorite(dxid))
		{
			isFavorite = true;     //取网页收藏状态
			ivFavorite.setImageResource(R.drawable.rss_collected);
		}
		else
		{
			isFavorite = false;
			ivFavorite.setImageResource(R.drawable.rss_uncollected);
		}
		
		mClieWxClientApi = WxClientApi.getInstance(this);
		mClieWxClientApi.registerApp();	
		sharePopup = new SharePopupWindow(this, shareListener);
		
		// Without this extra, the page shown is whatever the base viewer loads, and title and dxid
		// stay as the intent gave them.
		String jsonurl=getIntent().getStringExtra("jsonurl");
		 if(jsonurl!=null){
			if(scholarShipNpTask != null && !scholarShipNpTask.isFinished() ){
				scholarShipNpTask.cancel(true);
			}
			scholarShipNpTask = new ScholarShipNpTask();
			scholarShipNpTask.execute(jsonurl);	 
        } 
	}

	@Override
	protected void setContentLayout() {		
		setContentView(R.layout.newspaper_webview);		
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		tvTitle = (TextView)findViewById(R.id.tvTitle);	
		
		// The footer holding the favorite and share buttons is made visible only when favorites
		// are turned on in the config.
		if(ScholarshipConfig.isAddResourceToFavorite)	{
			findViewById(R.id.footer).setVisibility(View.VISIBLE);	
		}
		ivFavorite = (ImageView)findViewById(R.id.rss_read_collect);
		// Both buttons start disabled, so they cannot act before the page has loaded;
		// webClientCallback.onPageFinished turns them on.
		ivFavorite.setEnabled(false);
		ivShare = (ImageView)findViewById(R.id.rss_read_share);
		ivShare.setEnabled(false);
		
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		findViewById(R.id.rss_read_text).setVisibility(View.GONE);		
	}

	@Override
	protected void onBackBtnPressed() {
		// The in-page back button steps back through web history first, and closes the screen only
		// when there is no history left.
		if(webClient.canGoBack()){
			webClient.goBack();
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if(webClient.canGoBack()){
			webClient.goBack();
		}else{
			// Unlike the in-page back button, the system back key also plays an exit animation
			// when it closes the screen.
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rss_read_collect)
		{
			if(isFavorite)
			{
				scholarshipManager.deleteFromFavorite(getFavoriteInfo());
                setCollectView(false);
			}
			else
			{
				// A favorite is added only when the inherited url is not empty, because that url
				// is stored as the record's cover field.
				if(!StringUtil.isEmpty(url)){
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}else{
					ToastManager.showTextToast(getApplicationContext(), "内容为空，暂不支持收藏");
				}
                
			}
		}
		else if(v.getId() == R.id.rss_read_share)
		{
			sharePopup.show();
		}
		
	}	
	private RssFavoriteInfo getFavoriteInfo() {
		RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
		favoriteInfo.setNewsId(dxid);               //dxid
		favoriteInfo.setTitle(title);
		favoriteInfo.setDetailUrl(dUrl);
		favoriteInfo.setCover(url);                  //url
		favoriteInfo.setResourceType(13);
		// Insert time is in whole seconds, cast to int: 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		favoriteInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
		// The intent's "from" extra is stored as the author.
		favoriteInfo.setAuthor(getIntent().getStringExtra("from"));    //publisher   			
		return favoriteInfo;
	}
			
	private void setCollectView(boolean isAdd) {
		if(isAdd)
		{
			isFavorite = true;
			ivFavorite.setImageResource(R.drawable.rss_collected);
			ToastManager.showTextToast(getApplicationContext(), getApplicationContext().getString(R.string.message_add_to_favorite));
		}
		else
		{
			isFavorite = false;

			ivFavorite.setImageResource(R.drawable.rss_uncollected);
			ToastManager.showTextToast(getApplicationContext(), getApplicationContext().getString(R.string.message_remove_from_favorite));
		}
		
	}	
	
	@SuppressLint("DefaultLocale")
	private String getShareParm() {		
		String shareParams = "shareMediaType=%d&dxNumber=%s&d=%s&languageType=%d&source=%s";
		// Takes the "d" query parameter from the detail URL; with dxid "abc" and d "xyz" the
		// result is shareMediaType=6&dxNumber=abc&d=xyz&languageType=0&source=.
		String d=NetUtil.getParam(NetUtil.parseUrl(dUrl), "d");		
		return String.format(shareParams, 6, dxid,d, 0, "");
	}
	
	private ShareBean getTheShareBean(){

		// Returns null when there is no dxid, since the share parameters cannot be built without
		// it.
		if(dxid == null){
			return null;
		}
		ShareBean bean = new ShareBean();
		bean.setType(6);
		bean.setUrl(getShareParm());
		bean.setSubject(title);     
		bean.setContent("");
		return bean;
	}
	
	
	private ShareListener shareListener = new ShareListener() {

		@Override
		public ShareBean getShareBean() {
			return getTheShareBean();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();		
	}

	/**
	 * Returns true without sending when dxid is null, returns true after sending app data when
	 * isAppInfo is set, and otherwise returns false.
	 */
	private boolean share2WeiXin(boolean isAppInfo, boolean isZone) {

		if(dxid == null){
			return true;
		}

		final ShareBean shareBean = getTheShareBean();

		if(isAppInfo) {
			mClieWxClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(), shareBean.getContent(), isZone);
			return true;
		}
		return false;
	}	
	/**
	 * Fetches the JSON at the given URL off the main thread and parses it into a result record; a
	 * null URL or a null parse result loads nothing.
	 */
	private class ScholarShipNpTask extends MyAsyncTask<String, Void, SearchResultInfo>{

		@Override
		protected SearchResultInfo doInBackground(String... params) {
			String url = params[0];
			SearchResultInfo detailInfo = null;
			if(url != null){				
             String json=NetUtil.getString(url);				
			detailInfo = JsonParser.getScholarShipNp(json);
			}
			return detailInfo;
		}

		@Override
		protected void onPreExecute() {
			webClient.showPbWait();
		}

		@Override
		protected void onPostExecute(SearchResultInfo result) {
			if(result != null){
				// Overwrites url, dUrl and title, so later favorites and shares use the fetched
				// values and not the intent extras.
				url = result.getReaderUrl();  
				dUrl=result.getUrl();
				title=result.getTitle();
				tvTitle.setText(title);				
				loadUrl(url);
			}
		}
	}
	
}

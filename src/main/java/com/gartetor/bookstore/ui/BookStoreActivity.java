/*
 * Hosts the book store home screen. Three fragments are added on creation: recommended books, hot
 * books and OPDS libraries. The activity listens to all three, routing book clicks to a detail or
 * series screen and "more" clicks to a search result screen. A shared wait overlay stays visible
 * until both the hot and recommended lists report they have finished loading. A login service is
 * bound in onCreate and unbound in onDestroy, and its binder is handed to BookShelfManager.
 */
package com.gartetor.bookstore.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;

public class BookStoreActivity extends DefaultFragmentActivity implements View.OnClickListener, HotBookFragment.HotBookListener, RecommentBookFragment.OnRecomentListener, OpdsLibraryFragment.OnShowpbWaitListener {
	/**
	 * Request code passed to checkLogin when the upload button needs a login first.
	 */
	public final static int LOGIN_REQUEST_CODE = 992;
	private TextView tvTitle = null;
	private ImageView btnBack = null;
	private ImageView btnUpload = null;	
	
	private Context mContext = this;
	private LoginServiceConnection loginServiceConn;
	
	/**
	 * This and the recommended-loaded flag are each set once by their fragment's callback.
	 * Whichever callback arrives second hides the wait overlay.
	 */
	private boolean isHotBookLoaded ; // 是否热门图书已经加载完毕
	private boolean isBookRecommnetLoaded ; // 是否推荐图书已加载完毕（两者都加载完毕才隐藏等待框）
	
	private OpdsLibraryFragment opdsFragment;
	private View pbContentWait;
	private TextView tvLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		injectView();
		// Both flags are cleared before the fragments are added, since the fragments report
		// loading through the callbacks below.
		isHotBookLoaded = false;
		isBookRecommnetLoaded = false;
		loginServiceConn = new LoginServiceConnection();
		// Binding happens before the fragments are created. onServiceConnected passes the binder
		// to BookShelfManager once the connection completes.
		BookShelfManager.getInstance().bindLogin(this, loginServiceConn);
		initCoverFlowData();
		initHotBookData();// 初始化热门图书数据
		initOpdsLib();
	}

	private void injectView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnUpload = (ImageView) findViewById(R.id.btnUpload);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.shucheng);
		btnUpload.setVisibility(View.VISIBLE);
		findViewById(R.id.tvUpload).setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		pbContentWait = findViewById(R.id.pbContentWait);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_data_please_wait);
	}
	
	//初始化推荐图书 
	private void initCoverFlowData(){
		Fragment recomentBookFragment = RecommentBookFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_recoment, recomentBookFragment).commit();
	}
	
	private void initHotBookData(){
		Fragment hotbookFragment = HotBookFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_bookList, hotbookFragment).commit();
	}
	
	private void initOpdsLib(){
		opdsFragment = OpdsLibraryFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_opdsLibrary, opdsFragment).commit();
	}
	
	/**
	 * @功能: 系列图书的处理  
	 * @param seriesBookInfo
	 */
	private void gotoSeriesBooks(SeriesBookInfo seriesBookInfo){
		// Series books reuse the search result screen with the series URL, and the series id is
		// passed as seriesId.
		Intent intent  = new Intent(mContext, SearchOpdsResultActivity.class);
		intent.putExtra("searchPath", BookWebInterfaces.SERIES_BOOK_URL);
		intent.putExtra("title", seriesBookInfo.getTitle());
		intent.putExtra("seriesId", seriesBookInfo.id);
		startActivity(intent);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/** 打开图书详情或系列图书 */
	public void OnOpenBook(BaseBookInfo baseBookInfo) {
		if(baseBookInfo != null){
			if (baseBookInfo instanceof BookInfo) {
				BookInfo bookInfo = (BookInfo) baseBookInfo;
				gotoBookDetailActivity(bookInfo);
				
			}else if(baseBookInfo instanceof SeriesBookInfo){
				SeriesBookInfo seriesBookInfo = (SeriesBookInfo) baseBookInfo;
				gotoSeriesBooks(seriesBookInfo);
			}
		}
	}
	
	/**
	 * @功能 跳到图书详情页面
	 * @param bookInfo
	 */
	private void gotoBookDetailActivity(BookInfo bookInfo){
		// The BookInfo travels as a Parcelable extra under OpdsBookDetailActivity.BOOK_INFO, using
		// the parcel layout defined by BookInfo.
		Intent intent = new Intent(mContext, OpdsBookDetailActivity.class);
		intent.putExtra("type", OpdsBookDetailActivity.FROM_BOOK_STORE);// 数据来自图书提供
		intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, bookInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btnBack) {// 返回按钮
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		} else if (i == R.id.btnUpload) {// 上传按钮
			// Only when checkLogin returns false is the upload intent built, marked as a book
			// upload, and passed to BookShelfManager.
			if(!BookShelfManager.getInstance().checkLogin(this, LOGIN_REQUEST_CODE)){
				Intent intent = new Intent();
				intent.putExtra("uploadType", UploadFileInfo.bookType);
				BookShelfManager.getInstance().onUploadAction(this, intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onBackPressed() {
		// Back first lets the OPDS fragment step back through its own navigation. The activity
		// closes only when that fragment cannot go back further.
		if(opdsFragment != null && opdsFragment.canGoBack()){			
			opdsFragment.onBackPressed();
		}else{			
		   finish();
		   overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		   super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// Unbinds before super.onDestroy and clears the reference, so a repeated call does not
		// unbind twice.
		if (loginServiceConn != null) {
			BookShelfManager.getInstance().unBindLogin(this, loginServiceConn);
			loginServiceConn = null;
		}
		super.onDestroy();
	}
	
	class LoginServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BookShelfManager.getInstance().setLoginServiceBinder(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}

	@Override
	public void goDetail(BaseBookInfo baseBookInfo) {
		OnOpenBook(baseBookInfo);
		
	}

	/**
	 * "More" for a hot-book group reuses SearchOpdsResultActivity with the hot-more URL, passing
	 * the group's cataId under the seriesId key.
	 */
	@Override
	public void onOpenMore(HotBookInfo hotBookInfo) {
		if(hotBookInfo != null){
			Intent intent  = new Intent(mContext,SearchOpdsResultActivity.class);
			intent.putExtra("searchPath", BookWebInterfaces.BOOK_STORE_HOT_MORE);
			intent.putExtra("title", hotBookInfo.name);
			intent.putExtra("seriesId", hotBookInfo.cataId);
			startActivity(intent);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	public void onHotBookFinishLoad() {
		isHotBookLoaded = true;
		if(isBookRecommnetLoaded){
			pbContentWait.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void show(boolean show,String msg) {
		if(show){
			tvLoading.setText(msg);
			pbContentWait.setVisibility(View.VISIBLE);
			pbContentWait.bringToFront();
		}else{
			pbContentWait.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnCoverItemClick(BaseBookInfo baseBookInfo) {
		OnOpenBook(baseBookInfo);
	}

	@Override
	public void OnLoadOver() {
		isBookRecommnetLoaded = true;
		if(isHotBookLoaded){
			pbContentWait.setVisibility(View.GONE);
		}
	}
	
}

/*
 * Lets the user edit a share message and post it to one of three account platforms (codes 1, 2 and
 * 3 from ShareBean) through a bound WeiboService. When the service connects, onServiceConnected
 * fetches the platform clients and stored accounts and runs initData, which either fills the
 * editor or starts binding an account. Binding uses an auth activity for codes 1 and 2, whose
 * results arrive in onActivityResult, or a RennClient login for code 3. Saving the account and
 * calling weiboBinded lets the service listener's onBind rerun initData. Posting goes through the
 * binder for codes 1 and 2, which report back through onWeiboUpdate, or through a direct
 * asynchronous request for code 3.
 */
package com.gartetor.weibo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DroidApplication;
import com.elnoren.share.R;
import com.elnoren.share.document.ShareBean;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.dao.SqliteWeiboUserDao;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 分享到微博弹出式窗口
 * 
 */
public class WeiboShareActivity extends RightFlingFinishActivity implements View.OnClickListener, ServiceConnection {
	private static final String TAG = WeiboShareActivity.class.getSimpleName();

	/**
	 * 微博最大文字数
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	private TextView tvTitle;
	private Button btnShare;
	private Button btnCancel;
	private EditText etContent;
	private TextView tvLimit;
	private Button btnBind;
	private View vSendingWeibo;
	
	/**
	 * Platform code taken from the ShareBean; initData maps 1, 2 and 3 to the three titles.
	 */
	private int platform;

	private Context context;

	/**腾讯微博客户端*/
	private WeiboClientTencent weiboClientTencent;
	/**新浪微博客户端*/
	private WeiboClientSina weiboClientSina;
	
	/**
	 * Null until onServiceConnected, so sharing and account updates check it first.
	 */
	private WeiboService.WeiboBinder binder;
	
	private SqliteWeiboUserDao weiboUserDao;
	/**
	 * Stored accounts from the service; the login and result handlers update the entry whose
	 * platform matches. It is set only in onServiceConnected.
	 */
	private List<WeiboUserInfo> weiboUsers;
	
	/**
	 * Text built by createWeiboContent and put into the editor by showData.
	 */
	private String weiboContent;
	
	/**当前平台微博的具体信息*/
	private WeiboUserInfo weiboUser;

	private RennClient rennClient;
	
	/**
	 * The request codes tell the two auth activities apart in onActivityResult.
	 */
	private final int TENCENT_REQUEST_CODE = 100;
	private final int SINA_REQUEST_CODE = 200;
	
	private RelativeLayout rlLayout;
	private ShareBean shareBean;
	private String weiboImgPath;
	
	private WeiboService.WeiboListener weiboListener;
	
	/**
	 * Toggled on each resume; initData clears it when an account is already bound.
	 */
	private boolean isFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		context = this;
		
		//注入View
		injectViews();
		weiboUserDao = SqliteWeiboUserDao.getInstance(context);

		//WeiboService ACTION					
		Intent service = new Intent(this, WeiboService.class);
		// Bind flags of 0 omit BIND_AUTO_CREATE, so binding only connects to a running service;
		// startService must come first.
		startService(service);
		bindService(service, this, 0);
		((DroidApplication) getApplication()).addService(WeiboService.ACTION);
		
		//设置窗体大小、右滑关闭手势
		setDialogAcitivitySize();
		// A fling to the right closes the screen with an animation; dispatchTouchEvent feeds every
		// touch to this detector.
		setGestureDetector(new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(WeiboShareActivity.this);
			}
		}));
	}

	@Override
	protected void onResume() {
		//再次回到本界面时直接关闭
		if(isFinish){
			finish();
		}
		isFinish = !isFinish;
		super.onResume();
	}

	/**
	 * 设置窗口大小，子类可Override此方法
	 */
	protected void setDialogAcitivitySize() {
	}

	/**
	 * 设置布局文件，<b>子类Override此方法设置不同的布局</b>
	 */
	protected void setContentView() {
		setContentView(R.layout.weibo_share);
	}

	/**
	 * 注入需要的视图
	 */
	private void injectViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnCancel = (Button) findViewById(R.id.btnBack);
		etContent = (EditText) findViewById(R.id.etWeiboContent);
		tvLimit = (TextView) findViewById(R.id.tvWeiboLimit);
		btnBind = (Button) findViewById(R.id.btnBindWeibo);
		vSendingWeibo = findViewById(R.id.rlSending);
		rlLayout = (RelativeLayout) findViewById(R.id.weibo_share_layout);
		
		btnBind.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		etContent.addTextChangedListener(new WeiboTextWatcher());
	}

	/**
	 * Reads the share request, sets the title from the platform, and then chooses a path. If no
	 * account is stored or its username is empty, the editor and share button are hidden and
	 * binding starts at once. Otherwise the message is composed.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			shareBean = (ShareBean) intent.getSerializableExtra("shareBean");
			weiboImgPath = shareBean.getImgPath();
			
			platform = shareBean.getPlatform();
			// Accounts are looked up by the platform code as a string, e.g. "2".
			weiboUser = weiboUserDao.getWeiboUserByPlatform(platform + "");

			switch (platform) {
			case 1:
				tvTitle.setText(R.string.weibo_sina);
				break;
			case 2:
				tvTitle.setText(R.string.weibo_tencent);
				break;
			case 3:
				tvTitle.setText(R.string.weibo_renren);
				break;
			default:
				break;
			}

			if (weiboUser == null || StringUtil.isEmpty(weiboUser.getUsername())) {
				rlLayout.setVisibility(View.GONE);
				btnBind.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.GONE);
				bindWeiBo();
			} else {
				isFinish = false;
				rlLayout.setVisibility(View.VISIBLE);
				btnBind.setVisibility(View.GONE);
				btnShare.setVisibility(View.VISIBLE);
				createWeiboContent(shareBean);
			}
		}
	}
	
	private void showData(){
		etContent.setText(weiboContent);
		// Puts the cursor at the end of the prefilled text.
		etContent.setSelection(weiboContent.length());
		etContent.setEnabled(true);
		btnShare.setEnabled(true);
	}
	
	/**
	 * Type 7 posts only the subject. Other types fit subject, content and URL within 140
	 * characters, counting one newline for each. With a 20-character subject and a 30-character
	 * URL the budget is 140-21-31=88. A 100-character content is then cut to 85 characters plus
	 * "...", and the total comes to exactly 140.
	 */
	private void createWeiboContent(ShareBean shareBean){
		String url = shareBean.getUrl();
		String subject = shareBean.getSubject();
		StringBuilder stb = new StringBuilder();
		
		int length = WeiboShareActivity.WEIBO_MAX_LENGTH;
		if (shareBean.getType() == 7) {
			if(!StringUtil.isEmpty(subject)){
				stb.append(subject);
			}
		} else {
			if(!StringUtil.isEmpty(subject)){
				stb.append(subject).append("\n");
				length -= (subject.length() + 1);
			}
			if(!StringUtil.isEmpty(url)){
				length -= (url.length() + 1);
			}
			
			String content = shareBean.getContent();
			if (content.length() > length) {
				// If the budget is 3 or less, or negative, Math.max keeps only "...".
				content = content.substring(0, Math.max(length - 3, 0)) + "...";
			}
			stb.append(content);
			if(!StringUtil.isEmpty(url)){
				stb.append("\n").append(url);
			}
		}
		
		weiboContent = stb.toString();
		showData();
	}

	/**
	 * 分享内容到微博
	 */
	private void shareWeibo() {
		// Needs a connected service and a bound account. With the service connected but no bound
		// account, nothing happens.
		if (binder != null && weiboUser != null && !StringUtil.isEmpty(weiboUser.getUsername())) {
			vSendingWeibo.setVisibility(View.VISIBLE);
			String name = shareBean.getSubject();
			String url = shareBean.getUrl();
			// An empty share URL is replaced by the configured download URL, or by the image path
			// if that is also empty.
			if(StringUtil.isEmpty(url)){
				if(StringUtil.isEmpty(WeiboApplicationConfig.APP_DOWNLOAD_URL)){
					url = weiboImgPath;
				}else{
					url = WeiboApplicationConfig.APP_DOWNLOAD_URL;
				}
			}
			
			// Codes 1 and 2 post through the service; success comes back through the listener's
			// onWeiboUpdate, which calls updateFinish.
			if (weiboUser.getPlatform() == 2 || weiboUser.getPlatform() == 1) {
				binder.updateWeibo(name, etContent.getText().toString(), url, weiboImgPath,null,null);
			} else if (weiboUser.getPlatform() == 3) {
				// Code 3 posts a feed item directly. The title and description are capped by
				// subString and null URLs become empty. On failure the progress view is hidden and
				// the screen stays open.
				PutFeedParam param = new PutFeedParam();
				param.setTitle(subString(name));
				param.setMessage(etContent.getText().toString());
				param.setDescription(subString(etContent.getText().toString()));
				param.setActionTargetUrl(dealUrl(url));
				param.setImageUrl(weiboImgPath);
				param.setTargetUrl(dealUrl(url));
				
				try {
					RennClient.getInstance(context).getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
						@Override
						public void onSuccess(RennResponse response) {
							updateFinish();
						}

						@Override
						public void onFailed(String errorCode, String errorMessage) {
							ToastManager.showTextToast(context, "发布失败:"+errorMessage);
							vSendingWeibo.setVisibility(View.GONE);
						}
					});
				} catch (RennException e) {
					e.printStackTrace();
					ToastManager.showTextToast(context, "发布失败:" + e.getMessage());
					vSendingWeibo.setVisibility(View.GONE);
				}
			}
		} else if (binder == null) {
			ToastManager.showTextToast(context, R.string.message_weibo_unbind);
		}
	}

	/**
	 * Turns a null URL into an empty string and logs it.
	 */
	private String dealUrl(String url) {
		if (url == null) {
			L.e(TAG, "weibo share url is null");
			return "";
		}
		return url;
	}

	/**
	 * Keeps at most 27 characters and appends "..."; a 40-character name becomes 30 characters.
	 */
	private String subString(String string) {
		if (string == null) {
			L.e(TAG, "substring failed, weibo name or description is null.");
			return "";
		}
		if (string.length() > 27) {
			string = string.substring(0, 27) + "...";
		}
		return string;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnShare) {
			shareWeibo();
		} else if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnBindWeibo) {
			bindWeiBo();
		}
	}
	/**
	 * For codes 1 and 2 nothing happens until the service has supplied the client. Code 2 also
	 * passes the client's current OAuth object to the auth screen.
	 */
	private void bindWeiBo(){
		if (platform == 1) {
			Intent intent = new Intent(this, WeiboSinaAuthActivity.class);
			if (weiboClientSina != null) {
				intent.putExtra("title", getResources().getString(R.string.weibo_sina));
				startActivityForResult(intent, SINA_REQUEST_CODE);
				overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
			}
		} else if (platform == 2) {
			Intent intent = new Intent(this, WeiboTencentAuthActivity.class);
			if (weiboClientTencent != null) {
				intent.putExtra("oauth", weiboClientTencent.getoAuth());
				intent.putExtra("title", getResources().getString(R.string.weibo_tencent));
				startActivityForResult(intent, TENCENT_REQUEST_CODE);
				overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
			}
		} else if (platform == 3) {
			rennClient = RennClient.getInstance(this);
			rennClient.setLoginListener(new RennClient.LoginListener() {
				@Override
				public void onLoginSuccess() {
					Toast.makeText(WeiboShareActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					for (WeiboUserInfo u : weiboUsers) {
						if (u.getPlatform() == 3) {
							StatWrapper.onBindRenRen(WeiboShareActivity.this);
							u.setOpen(1);
							// The access token is stored as both token and secret. The expiry is
							// now plus expiresIn seconds times 1000; e.g. 3600 gives now +
							// 3,600,000 ms.
							String token = rennClient.getAccessToken().accessToken;
							u.setToken(token);
							u.setSecret(token);
							long expiresIn = rennClient.getAccessToken().expiresIn;
							u.setExpiresTime(System.currentTimeMillis() + 1000 * expiresIn);
							L.i(TAG, "onLoginSuccess expiresIn" + expiresIn);
							u.setUsername(rennClient.getUid()+"");
							Date date = new Date(u.getExpiresTime());
							L.i(DateFormat.getDateTimeInstance().format(date));
							weiboUserDao.update(u);
							if (binder != null) {
								binder.weiboBinded();
							}
							break;
						}
					}
					
					// Flushes WebView cookies to storage after the login.
					CookieSyncManager.getInstance().sync();
				}

				@Override
				public void onLoginCanceled() {
				}
			});
			rennClient.login(this);
		}
	}
	
	/**
	 * Counts the editor's length against 140. At 130 characters it shows 10 remaining and enables
	 * sharing. At 150 it shows 10 over in red and disables sharing.
	 */
	class WeiboTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = etContent.getText().toString();
			int len = text.length();

			if (len <= WEIBO_MAX_LENGTH) {
				len = WEIBO_MAX_LENGTH - len;
				tvLimit.setTextColor(getResources().getColor(R.color.divider_line));
				if (!btnShare.isEnabled()){
					btnShare.setEnabled(true);
				}
				tvLimit.setText(getString(R.string.weibo_word_limit, len));
			} else {
				len = len - WEIBO_MAX_LENGTH;
				tvLimit.setTextColor(Color.RED);
				if (btnShare.isEnabled()){
					btnShare.setEnabled(false);
				}
				tvLimit.setText(getString(R.string.weibo_word_overflow, len));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * 跳转到微博管理界面，<b>子类Override此方法跳转到不同的界面</b>
	 */
	protected Intent setWeiboManagerActivity() {
		return new Intent(this, WeiboManagerActivity.class);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Fetches the clients for codes 2 and 1 and the account list, then fills the screen. The
		// listener registered afterwards reruns initData when an account is bound and closes the
		// screen when a post succeeds.
		binder = (WeiboService.WeiboBinder) service;
		if (binder != null) {	
			weiboClientTencent = (WeiboClientTencent) binder.getWeiboClient(2);
			weiboClientSina = (WeiboClientSina) binder
					.getWeiboClient(1);
			weiboUsers = binder.getWeiboUsers();
			initData();
			
			weiboListener = new WeiboService.WeiboListener() {
				@Override
				public void onBind() {
					initData();
				}
				@Override
				public void onWeiboUpdate() {
					updateFinish();
				}
			};
			binder.addWeiboListener(weiboListener);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener before unbinding so the service no longer calls back into this
		// screen.
		if (binder != null && weiboListener != null) {
			binder.removeWeiboListner(weiboListener);
		}
		unbindService(this);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch the detector handles, such as the closing fling, goes no further to the views.
		if (getGestureDetector() != null && getGestureDetector().onTouchEvent(ev)) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close uses this exit animation, including those from updateFinish, onResume and
		// the back button.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Hides the progress view, shows the success toast and closes the screen.
	 */
	private void updateFinish() {
		vSendingWeibo.setVisibility(View.GONE);
		ToastManager.showTextToast(context, R.string.share_success);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sina result: no data means the user backed out, so the screen closes. A missing
		// expires_in becomes "0". The account for code 1 is then saved with the token as both
		// token and secret, and the service is notified.
		if (requestCode == SINA_REQUEST_CODE) { //新浪微博
			if (data != null) {
				Bundle values = data.getExtras();
				String accessToken = values.getString("access_token");
				String expiresIn = values.getString("expires_in");
				String uid = values.getString("uid");
				if(expiresIn == null){
					expiresIn = "0";
				}
				
				Oauth2AccessToken oauth = new Oauth2AccessToken(accessToken, expiresIn);
				weiboClientSina.setOauth(oauth);
				for (WeiboUserInfo u : weiboUsers) {
					if (u.getPlatform() == 1) {
						StatWrapper.onBindSinaWeibo(this);
						u.setOpen(1);
						u.setToken(oauth.getToken());
						u.setSecret(oauth.getToken());
						u.setUsername(uid);
						u.setExpiresTime(oauth.getExpiresTime());
						Date date = new Date(u.getExpiresTime());
						L.i(date.toLocaleString());
						weiboUserDao.update(u);
						if (binder != null) {
							binder.weiboBinded();
						}
						break;
					}					
				}
			} else {
				finish();
			}
		} else if (requestCode == TENCENT_REQUEST_CODE) {//腾讯微博
			// Tencent result: needs result code 2 and OAuth status 0. The openid is stored as the
			// secret, and the expiry is now plus the expires-in seconds times 1000.
			if (data == null) {
				finish();
			} else if (resultCode == 2) { //腾讯微博
				Bundle values = data.getExtras();
				OAuthV2 oAuth = (OAuthV2) values.getSerializable("oauth");
				if (oAuth.getStatus() == 0) {
					ToastManager.showTextToast(getApplicationContext(), "登陆成功");
					weiboClientTencent.setoAuth(oAuth);
					String name = data.getStringExtra("nick");
					for (WeiboUserInfo u : weiboUsers) {
						if (u.getPlatform() == 2) {
							StatWrapper.onBindTencentWeibo(this);
							u.setOpen(1);
							u.setToken(oAuth.getAccessToken());
							u.setSecret(oAuth.getOpenid());
							u.setUsername(name);
							u.setExpiresTime(System.currentTimeMillis() + Long.parseLong(oAuth.getExpiresIn()) * 1000);
							Date date = new Date(u.getExpiresTime());
							L.i(DateFormat.getDateTimeInstance().format(date));
							weiboUserDao.update(u);
							if (binder != null) {
								binder.weiboBinded();
							}
							break;
						}					
					}
				}
			} 
		} 
	}
}

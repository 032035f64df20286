/*
 * Runs as a bound service. onCreate restores the stored account of each platform 1 to 3 and hands
 * the tokens for platforms 1 and 2 to their clients. Callers use WeiboBinder to reach the clients
 * and the account list, to register listeners, and to post. updateWeibo posts on a new thread to
 * every open account, then reports back on the handler's thread.
 */
package com.gartetor.weibo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.gartetor.util.ToastManager;
import com.gartetor.weibo.dao.SqliteWeiboUserDao;
import com.elnoren.share.R;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

/** 微博服务: 持有新浪, 腾讯微博的客户端和绑定的账号, 发微博 */
public class WeiboService extends Service {
	/** 服务的类名, 应用退出时据此停止服务 */
	public static final String ACTION = WeiboService.class.getName();

	public interface WeiboListener {
		void onBind();

		void onWeiboUpdate();
	}

	private final WeiboClientSina weiboClientSina = new WeiboClientSina();
	private final WeiboClientTencent weiboClientTencent = new WeiboClientTencent();
	private final List<WeiboListener> listeners = new ArrayList<WeiboListener>();
	private final List<WeiboUserInfo> weiboUsers = new ArrayList<WeiboUserInfo>();
	/**
	 * Created while the service is constructed, which Android does on the main thread, so posted
	 * work runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private final WeiboBinder binder = new WeiboBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		SqliteWeiboUserDao dao = SqliteWeiboUserDao.getInstance(this);
		// The list always ends up with three entries in platform order. Platforms without a row
		// get an empty WeiboUserInfo.
		for (int platform = 1; platform <= 3; platform++) {
			WeiboUserInfo user = dao.getWeiboUserByPlatform(String.valueOf(platform));
			weiboUsers.add(user == null ? new WeiboUserInfo(platform) : user);
			if (user != null && user.getToken() != null && platform == 1) {
				// The stored expiry is an absolute time in ms, while the token wants seconds
				// remaining. For example, now + 3,600,000 ms gives "3600".
				long expiresIn = (user.getExpiresTime() - System.currentTimeMillis()) / 1000;
				weiboClientSina.setOauth(new Oauth2AccessToken(user.getToken(), String.valueOf(expiresIn)));
			} else if (user != null && user.getToken() != null && platform == 2) {
				OAuthV2 oAuth = new OAuthV2();
				oAuth.setStatus(0);
				oAuth.setAccessToken(user.getToken());
				// For this platform the secret column holds the openid.
				oAuth.setOpenid(user.getSecret());
				weiboClientTencent.setoAuth(oAuth);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class WeiboBinder extends Binder {
		/** 1 新浪, 2 腾讯 */
		public WeiboClient getWeiboClient(int platform) {
			// Platform 3 and any other number give null, so updateWeibo skips those accounts.
			return platform == 1 ? weiboClientSina : platform == 2 ? weiboClientTencent : null;
		}

		/** 每个平台一个账号, 未绑定的用户名为空 */
		public List<WeiboUserInfo> getWeiboUsers() {
			return weiboUsers;
		}

		/**
		 * 在后台把微博发到每个开启的新浪, 腾讯账号; 成功后在 UI 线程通知 onWeiboUpdate
		 * 
		 * @param url 微博中的链接, text 已含有它
		 */
		public void updateWeibo(String name, final String text, String url, final String imgPath, String latitude,
				String longitude) {
			new Thread() {
				@Override
				public void run() {
					boolean sent = false;
					// Iterates a snapshot of the account list.
					for (WeiboUserInfo user : new ArrayList<WeiboUserInfo>(weiboUsers)) {
						WeiboClient client = getWeiboClient(user.getPlatform());
						if (client != null && user.getOpen() == 1) {
							// |= always evaluates update, so every open account is tried. The
							// result is true if at least one post succeeded.
							sent |= client.update(text, imgPath);
						}
					}
					final boolean success = sent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!success) {
								// Also shown when no account is open, since sent stays false.
								ToastManager.showTextToast(WeiboService.this, R.string.share_failed);
								return;
							}
							// Iterating a copy lets a listener remove itself during the callback.
							for (WeiboListener listener : new ArrayList<WeiboListener>(listeners)) {
								listener.onWeiboUpdate();
							}
						}
					});
				}
			}.start();
		}

		/** 绑定了账号: 通知各界面 */
		public void weiboBinded() {
			// Iterates a copy, so listeners may unregister while being notified.
			for (WeiboListener listener : new ArrayList<WeiboListener>(listeners)) {
				listener.onBind();
			}
		}

		public void addWeiboListener(WeiboListener listener) {
			listeners.add(listener);
		}

		public void removeWeiboListner(WeiboListener listener) {
			listeners.remove(listener);
		}
	}
}

/*
 * Bound service whose binder records subscriptions and unsubscriptions in the local collections
 * table at once, then reports each one to the server on a new thread. AddSubscriptionTask also
 * uses subscribe and requests the returned URL itself.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;

/** 订阅服务: 订阅和取消订阅记在本地, 并在后台告诉服务器 */
public class RssCloudService extends Service {
	private final RssCloudBinder binder = new RssCloudBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** 把订阅记在本地, 返回告诉服务器的地址 */
	static String subscribe(Context context, SqliteCollectionsDao dao, String cataId, String id, String name, int type) {
		String user = SaveLoginInfo.getUsername(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		dao.insert(id, name, cataId, type, schoolId, user);
		// A null user, category or name becomes an empty parameter; the other values are
		// URL-encoded as UTF-8.
		return String.format(WebInterfaces.SUBSCRIPTION_ADD, encode(user), schoolId, encode(cataId), encode(id),
				encode(name), type);
	}

	private static String encode(String value) {
		return value == null ? "" : NetUtil.encodeParamter(value, "UTF-8");
	}

	private static void send(final String url) {
		// The reply is ignored, so a failed request leaves the local change in place with no
		// retry.
		new Thread() {
			@Override
			public void run() {
				NetUtil.getString(url);
			}
		}.start();
	}

	public class RssCloudBinder extends Binder {
		public void addSubscription(String cataId, String id, String name, int type) {
			send(subscribe(RssCloudService.this, SqliteCollectionsDao.getInstance(RssCloudService.this), cataId, id,
					name, type));
		}

		public void deleteSubscription(String id, int type) {
			String user = SaveLoginInfo.getUsername(RssCloudService.this);
			int schoolId = SaveLoginInfo.getSchoolId(RssCloudService.this);
			// The local row is removed before the request is made, whatever the request's outcome.
			SqliteCollectionsDao.getInstance(RssCloudService.this).delete(id, schoolId, user);
			send(String.format(WebInterfaces.SUBSCRIPTION_DELETE, encode(user), schoolId, encode(id), type));
		}
	}
}

/*
 * A bound service whose binder tells callers whether sign-in is still needed. When the stored
 * username is still GUEST, it starts LoginActivity for a result and returns true. Otherwise it
 * returns false and starts nothing.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** 登录服务: 需要登录的操作先问它, 未登录时它打开登录界面 */
public class LoginService extends Service {
	public static final int REQUEST_LOGIN = 991;

	private final LoginServiceBinder binder = new LoginServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LoginServiceBinder extends Binder {
		/** 未登录时打开登录界面并返回 true */
		public boolean checkNeedLogin(Activity activity) {
			return checkNeedLogin(activity, REQUEST_LOGIN);
		}

		public boolean checkNeedLogin(Activity activity, int requestCode) {
			if (!SaveLoginInfo.GUEST.equals(SaveLoginInfo.getUsername(activity))) {
				return false;
			}
			// The outcome comes back to the activity's onActivityResult with this requestCode.
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
			return true;
		}
	}
}

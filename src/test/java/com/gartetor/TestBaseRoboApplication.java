package com.gartetor;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application as Robolectric starts it for tests and the start: the device has its SD card in,
 * each service of the manifest can be bound as Android would bind it, and the app's singletons
 * start anew with this application.
 */
public class TestBaseRoboApplication extends BaseRoboApplication {
	private static final String[] SINGLETONS = { "com.gartetor.weibo.dao.SqliteWeiboUserDao",
			"com.gartetor.weixin.WxClientApi", "com.renn.rennsdk.RennClient" };

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			for (String singleton : SINGLETONS) {
				java.lang.reflect.Field instance = Class.forName(singleton).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			super.onCreate();
			ServiceInfo[] services = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SERVICES).services;
			for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
				Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
				ComponentName name = new ComponentName(this, info.name);
				shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
						service.onBind(new Intent()));
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

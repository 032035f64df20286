package com.gartetor;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The application as Robolectric starts it for tests and the start: the device has its SD card in. */
public class TestBaseRoboApplication extends BaseRoboApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}

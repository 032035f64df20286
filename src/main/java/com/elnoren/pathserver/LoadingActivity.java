/*
 * Activity base that shows only a progress spinner; subclasses call loading to run process on a
 * new background thread.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import roboguice.activity.RoboActivity;

/** 载入界面: loading() 在后台线程中执行 process */
public abstract class LoadingActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
	}

	protected void loading() {
		new Thread() {
			@Override
			public void run() {
				// process runs off the UI thread, so it must not touch views directly; its int
				// result is dropped.
				process(getIntent());
			}
		}.start();
	}

	protected abstract int process(Intent intent);
}

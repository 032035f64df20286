/*
 * A RunInBackgroundTask callback that blocks its thread for one second (1000 ms) using
 * SystemClock.sleep.
 */
package com.gartetor.bookstore.ui;

import android.os.SystemClock;

import com.gartetor.task.RunInBackgroundTask;

class OpdsBookDetailSleepCallBack implements RunInBackgroundTask.RunCallBack {
	OpdsBookDetailSleepCallBack(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	public void run() {
		SystemClock.sleep(1000);
	}
}

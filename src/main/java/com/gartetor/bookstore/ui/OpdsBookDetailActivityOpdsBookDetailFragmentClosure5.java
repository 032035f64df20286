package com.gartetor.bookstore.ui;

import android.os.SystemClock;

import com.gartetor.task.RunInBackgroundTask;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure5 implements RunInBackgroundTask.RunCallBack {
	OpdsBookDetailActivityOpdsBookDetailFragmentClosure5(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	public void run() {
		SystemClock.sleep(1000);
	}
}

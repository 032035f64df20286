package com.gartetor.scholarship.ui;

import android.app.Activity;

import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

class JournalDetailActivityJournalDetailFragmentClosure2 extends MyGestureListener {

	final JournalDetailActivity.JournalDetailFragment fragment;
	private final Activity activity;

	JournalDetailActivityJournalDetailFragmentClosure2(JournalDetailActivity.JournalDetailFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onFling2RightDetected() {
		AnimationHelper.finishWithAnimation(activity);
	}
}

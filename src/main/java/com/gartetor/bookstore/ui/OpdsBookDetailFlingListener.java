/*
 * A gesture listener that closes the detail screen with its animation when a right fling is
 * detected.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Context;

import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

class OpdsBookDetailFlingListener extends MyGestureListener {
	OpdsBookDetailFlingListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment,
			Context context) {
		super(context);
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void onFling2RightDetected() {
		// The cast requires the fragment's mContext to be an Activity, or it throws
		// ClassCastException.
		AnimationHelper.finishWithAnimation((Activity) fragment.mContext);
	}
}

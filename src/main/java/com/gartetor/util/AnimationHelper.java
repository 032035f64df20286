/*
 * Starts view animations loaded from a resource id and switches the view's visibility along with
 * them, and closes an activity with a fixed pair of transition animations.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.gartetor.core.R;

public class AnimationHelper {
	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		// Called right after finish() so that the closing transition uses these two animations
		// instead of the default ones.
		activity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	public static void viewInWithAnimation(View view, int animId) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
	}

	/** 动画在视图隐藏后仍会播放完 */
	public static void viewOutWithAnimation(View view, int animId) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
		view.setVisibility(View.GONE);
	}
}

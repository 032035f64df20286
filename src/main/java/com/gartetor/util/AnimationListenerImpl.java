/*
 * Implements every AnimationListener callback as a no-op, so a subclass overrides only the ones it
 * needs.
 */
package com.gartetor.util;

import android.view.animation.Animation;

public class AnimationListenerImpl implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

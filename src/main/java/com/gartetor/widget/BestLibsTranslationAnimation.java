/*
 * Slides a bottom-anchored view by animating its bottom margin.
 */
package com.gartetor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 上下滑动一个贴着底边的视图: 视图藏在底边下 (下边距为负) 时滑出来, 否则滑下去藏起 distance;
 * 改的是视图的下边距, 动画结束后视图就停在那里.
 */
public class BestLibsTranslationAnimation extends Animation {
	private final View view;
	/**
	 * Read once here, so the view must already carry MarginLayoutParams when the animation is
	 * created.
	 */
	private final ViewGroup.MarginLayoutParams params;
	private final int fromMargin;
	private final int toMargin;

	public BestLibsTranslationAnimation(View view, int duration, int distance) {
		this.view = view;
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		fromMargin = params.bottomMargin;
		// For example, distance 200 from margin 0 targets -200, and from margin -200 targets 0.
		toMargin = fromMargin < 0 ? 0 : -distance;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Halfway from 0 to -200 gives -100. requestLayout makes each frame's margin take effect.
		params.bottomMargin = fromMargin + (int) ((toMargin - fromMargin) * interpolatedTime);
		view.requestLayout();
	}
}

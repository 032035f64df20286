/*
 * Draws a filled circle whose radius follows scale. A 400 ms ValueAnimator drives scale from 1 to
 * 0, redrawing each frame, and calls the callback when it ends.
 */
package com.gartetor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** 退出动画: 铺满屏幕的圆缩到中心, 然后回调 */
public class CircleShapeView extends View {
	public interface AnimCallback {
		void onAnimFinished();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float scale = 1f;

	public CircleShapeView(Context context) {
		super(context);
		paint.setColor(0xff33b5e5);
	}

	public void startAnimation(final AnimCallback callback) {
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// callback must be non-null, as it is called without a check.
				callback.onAnimFinished();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the diagonal, so at scale 1 the circle covers the whole view. For example, 1080 ×
		// 1920 gives about 1101.
		float radius = (float) Math.hypot(getWidth(), getHeight()) / 2f * scale;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}

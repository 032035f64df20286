/*
 * Animates a circle's scale with one ValueAnimator at a time, kept in animator. play cancels any
 * previous animator and builds a new one that writes scale and redraws. startAnimation loops
 * 0.8→1→0.8 every 800 ms forever, while stopAnimation shrinks from the current scale to 0 in 300
 * ms and then calls back. onDraw combines scale with the last volume.
 */
package com.gartetor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 说话时跳动的圆: 听时一下一下地跳, 声音越大圆越大; 停止时缩小消失, 然后回调 */
public class HeartBeatShapeView extends View {
	public interface HeartBeatCallBack {
		void onAnimFinish();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	/**
	 * Starts at 0, so nothing is drawn before an animation runs.
	 */
	private float scale;
	private int voice;

	public HeartBeatShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x6633b5e5);
	}

	private ValueAnimator play(float... values) {
		cancel();
		animator = ValueAnimator.ofFloat(values);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		return animator;
	}

	public void startAnimation() {
		ValueAnimator beat = play(0.8f, 1f, 0.8f);
		beat.setDuration(800);
		beat.setRepeatCount(ValueAnimator.INFINITE);
		beat.start();
	}

	/** 缩小消失后回调 callBack; 又一次停止或 cancel() 时不再回调 */
	public void stopAnimation(final HeartBeatCallBack callBack) {
		// Starts from the current scale, so the shrink continues smoothly from wherever the beat
		// is.
		ValueAnimator stop = play(scale, 0f);
		stop.setDuration(300);
		stop.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				callBack.onAnimFinish();
			}
		});
		stop.start();
	}

	/** 音量 0~30 */
	public void onVoiceChanged(int volume) {
		voice = volume;
		invalidate();
	}

	public void cancel() {
		if (animator != null) {
			// Listeners are removed first because cancel() fires onAnimationEnd, which would
			// otherwise run a pending stop callback.
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 200 × 200 view at scale 1 gives radius 100 at volume 30 and 70 at volume
		// 0. Volumes above 30 count as 30.
		float radius = Math.min(getWidth(), getHeight()) / 2f * scale * (0.7f + Math.min(voice, 30) / 100f);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}

/*
 * Turns a fling into a left or right callback only when it is long enough and mainly horizontal.
 * Subclasses must handle right flings; left flings are ignored unless overridden.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** 识别横向滑动: 向右滑调用 onFling2RightDetected, 向左滑调用 onFling2Left */
public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final int minDistance;

	public MyGestureListener(Context context) {
		// 80 dp, converted once per listener with that context's density.
		minDistance = DisplayUtil.dp2px(context, 80);
	}

	public abstract void onFling2RightDetected();

	public boolean onFling2Left() {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without a start event no distance can be measured, so the fling is not consumed.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// For example, dx 200 with dy 120 is rejected because 200 is less than 240.
		if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy) * 2) {
			return false;
		}
		if (dx > 0) {
			onFling2RightDetected();
			return true;
		}
		return onFling2Left();
	}
}

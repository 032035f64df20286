/*
 * Only stores a GestureDetector for subclasses; nothing here feeds touch events to it or finishes
 * the activity.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.view.GestureDetector;

/** 右滑关闭的界面: 子类设置手势, 并在 dispatchTouchEvent 中交给它 */
public class RightFlingFinishActivity extends Activity {
	private GestureDetector gestureDetector;

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
}

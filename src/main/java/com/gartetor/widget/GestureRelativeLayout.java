/*
 * Lets a layout feed every touch event to an optional GestureDetector while still dispatching them
 * to its children normally.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** 把经过的触摸事件交给设置的手势识别器, 子视图照常收到它们 */
public class GestureRelativeLayout extends RelativeLayout {
	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the children do.
		boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(ev);
		// super is called first and always, so children get every event. Reporting true when
		// either handled it keeps the gesture's later events coming here.
		return super.dispatchTouchEvent(ev) || handled;
	}
}

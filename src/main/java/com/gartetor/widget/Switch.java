/*
 * Subclasses the platform Switch with only the two-argument constructor that layout inflation
 * calls.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** 开关 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * A TextView with no added behaviour; the two-argument constructor lets XML layouts inflate it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 标签栏上的一个按钮: 文字, 上方一个图标 */
public class TabButton extends TextView {
	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

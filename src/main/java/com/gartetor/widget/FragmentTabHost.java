package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** 每个标签一个 Fragment 的 TabHost (支持库的 FragmentTabHost) */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

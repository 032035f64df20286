package com.gartetor.ui;

import android.view.View;

/** 能把一个 View 加到最上层 (带动画) 并再移走的界面 */
public interface IHostActivity {
	void showViewOnTop(View view, int animId);

	void hideViewOnTop(View view, int animId);
}

package com.gartetor.fragment;

import android.support.v4.app.FragmentManager;

/** 告诉载入状态的界面: 载入成功, 或失败 (提示文字, 图标, 0 为无) */
public interface LoadSateCallback {
	void loadSuccess(FragmentManager fm);

	void loadFailed(String message, int iconResId);
}

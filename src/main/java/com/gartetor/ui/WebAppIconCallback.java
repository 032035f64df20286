/*
 * Gets the bitmap loaded for a menu icon; WebAppWebViewer sets it on that icon's ImageView.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;

/** 应用菜单图标载入后 */
public interface WebAppIconCallback {
	void afterLoadIcon(Bitmap icon);
}

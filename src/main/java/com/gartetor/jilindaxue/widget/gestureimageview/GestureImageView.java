/*
 * ImageView subclass with only a Context constructor, so it can be created in code but not
 * inflated from XML.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

import android.content.Context;
import android.widget.ImageView;

/** 可用手势移动和缩放的图片视图; 这里只有它的动画 (Animation) 所需的部分 */
public class GestureImageView extends ImageView {
	public GestureImageView(Context context) {
		super(context);
	}
}

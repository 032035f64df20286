/*
 * An ImageView that attaches a PhotoViewAttacher to itself when built, so single taps reach the
 * listener as fractions of the view's size.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 看图的 ImageView, 单击图片时通知 OnPhotoTapListener */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}
}

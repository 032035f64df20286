/*
 * Sends an ImageView's touches through a GestureDetector and, on a confirmed single tap, reports
 * where the tap fell as fractions of the view's own width and height, not of the drawn bitmap.
 */
package com.gartetor.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** 给 ImageView 加上点图的手势: 单击时告诉 OnPhotoTapListener 点在图上哪里 (宽高的比例 0~1) */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		detector = new GestureDetector(imageView.getContext(), this);
		// Replaces any touch listener set on the view before; a later setOnTouchListener call
		// would cut the detector off.
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event keeps the rest of the gesture coming to onTouch, which
		// single-tap confirmation needs.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (photoTapListener != null) {
			// A tap at x 150 in a 300-pixel-wide view gives 0.5.
			photoTapListener.onPhotoTap(imageView, e.getX() / imageView.getWidth(), e.getY() / imageView.getHeight());
		}
		return true;
	}
}

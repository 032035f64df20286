/*
 * Stacks a ProgressBar, centred and drawn above, over an ImageView in a FrameLayout; callers size
 * the picture with setImageMaxSize, show or hide the bar, and load the picture through
 * getImageView.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** 消息中的图片, 上面可以显示进度 */
public class MsgImageView extends FrameLayout {
	private final ImageView imageView;
	private final ProgressBar progressBar;

	public MsgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		// Needed for setMaxWidth and setMaxHeight to take effect, and keeps the picture's aspect
		// ratio.
		imageView.setAdjustViewBounds(true);
		addView(imageView);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setImageMaxSize(int maxWidth, int maxHeight) {
		imageView.setMaxWidth(maxWidth);
		imageView.setMaxHeight(maxHeight);
	}

	public void setProgressBarVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public ImageView getImageView() {
		return imageView;
	}
}

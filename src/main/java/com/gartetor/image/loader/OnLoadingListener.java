/*
 * Callbacks for an image load, each given the image URI and the target view. onFailed adds the
 * LoadingException, and onComplete adds the decoded Bitmap.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/** 图片加载的回调, 都在 UI 线程 */
public interface OnLoadingListener {
	void onStarted(String imageUri, View view);

	void onFailed(String imageUri, View view, LoadingException exception);

	void onComplete(String imageUri, View view, Bitmap loadedImage);

	void onCancelled(String imageUri, View view);
}

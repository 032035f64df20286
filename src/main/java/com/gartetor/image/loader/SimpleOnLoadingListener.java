/*
 * Implements every OnLoadingListener callback as an empty method, so callers such as the cover
 * loader in the book list override only the callbacks they need.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleOnLoadingListener implements OnLoadingListener {
	@Override
	public void onStarted(String imageUri, View view) {
	}

	@Override
	public void onFailed(String imageUri, View view, LoadingException exception) {
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onCancelled(String imageUri, View view) {
	}
}

/*
 * Handles the result of loading a book cover for the detail fragment: a loaded bitmap is shown in
 * the fragment's cover view and also saved as a PNG at coverPath.
 */
package com.gartetor.bookstore.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.util.Utils;

class OpdsBookDetailCoverListener extends SimpleOnLoadingListener {
	OpdsBookDetailCoverListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment,
			String coverPath) {
		fragment = opdsBookDetailFragment;
		this.coverPath = coverPath;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;
	private final String coverPath;

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
		// When the load fails and the bitmap is null, both the cover view and the file are left
		// untouched.
		if (loadedImage != null) {
			fragment.ivCover.setImageBitmap(loadedImage);
			Utils.savePNG(loadedImage, coverPath);
		}
	}
}

/*
 * Shows one image full-screen. If a cache file named from the imgUrl extra exists, it is decoded
 * synchronously. Otherwise SSImageLoader loads the image from the URL. A tap on the image finishes
 * the activity.
 */
package com.gartetor.ui.rss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;

/** 文章中点开的图片 (extra imgUrl): 有缓存时用缓存, 点一下关闭 */
public class RssImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ImageView is the whole content view, so it is also the tap target.
		ImageView ivImage = new ImageView(this);
		setContentView(ivImage);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		SSImageLoader imageLoader = SSImageLoader.getInstance();
		Bitmap cached = imageLoader.loadLocalImageSync(ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5(imgUrl));
		if (cached != null) {
			ivImage.setImageBitmap(cached);
		} else {
			imageLoader.displayImage(imgUrl, ivImage, null, null, null);
		}
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Uses the isbnsearch_webview layout, which must contain tvTitle. After the base class has loaded
 * the url extra, it fills tvTitle from the title extra.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.superlib.R;

/** 带标题 (extra "title") 的网页 (extra "url") */
public class TitledWebViewer extends WebViewer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.isbnsearch_webview);
	}
}

/*
 * Web viewer with its own layout that shows a PDF at the "url" extra.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.R;
import com.gartetor.ui.WebViewer;

/** 在网页中阅读 PDF (extra "url"); 关闭时返回所读的标题 ("title") */
public class ReadOnlinePdf extends WebViewer {

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.isbnsearch_webview);
	}

	@Override
	public void finish() {
		String title = webView.getTitle();
		// Uses the url when the page has no title. The result is set before super.finish so the
		// caller receives it.
		setResult(RESULT_OK, new Intent().putExtra("title", title != null ? title : url));
		super.finish();
	}
}

/*
 * Lets an owner follow WebViewer.WebClient's events. WebClient calls each method after its own
 * handling. onOverridUrlLoading only observes, because the WebView still loads the URL.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** 网页界面的载入事件 */
public interface WebClientCallback {
	void onPageStarted(WebView view, String url, Bitmap favicon);

	void onPageFinished(WebView view, String url);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

	void onOverridUrlLoading(WebView view, String url);
}

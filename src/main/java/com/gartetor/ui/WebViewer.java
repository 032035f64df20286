/*
 * onCreate runs setContentLayout, injectViews and getUrl in that order. The layout with webView
 * therefore exists before views are looked up, and the WebView is set up before a URL loads;
 * subclasses override these steps. WebClient shows pbWait while a page loads and hides it on
 * finish or error. It then passes each event on to an optional WebClientCallback.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.superlib.R;

/**
 * 网页界面: 子类给出布局 (含 webView, 可有 pbWait 和 btnBack), 默认打开 extra "url"; 返回键 btnBack 调用
 * onBackBtnPressed.
 */
public abstract class WebViewer extends Activity {
	protected String url;
	protected WebView webView;
	protected WebClient webClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		getUrl();
	}

	protected abstract void setContentLayout();

	@SuppressLint("SetJavaScriptEnabled")
	protected void injectViews() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webClient = new WebClient(findViewById(R.id.pbWait));
		webView.setWebViewClient(webClient);
		View back = findViewById(R.id.btnBack);
		// btnBack is optional. The system back key finishes through the default onBackPressed and
		// never calls onBackBtnPressed.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackBtnPressed();
				}
			});
		}
	}

	protected void getUrl() {
		url = getIntent().getStringExtra("url");
		loadUrl(url);
	}

	protected void loadUrl(String url) {
		// A missing extra leaves the WebView empty instead of passing null to loadUrl.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	protected void onBackBtnPressed() {
		finish();
	}

	/** 载入时显示 pbWait, 并把事件告诉 WebClientCallback */
	public class WebClient extends WebViewClient {
		private final View pbWait;
		private WebClientCallback webClientCallback;

		/**
		 * pbWait is null when the layout lacks it; setPbWait checks for that.
		 */
		WebClient(View pbWait) {
			this.pbWait = pbWait;
		}

		public void setWebClientCallback(WebClientCallback webClientCallback) {
			this.webClientCallback = webClientCallback;
		}

		public boolean canGoBack() {
			return webView.canGoBack();
		}

		public void goBack() {
			webView.goBack();
		}

		public void showPbWait() {
			setPbWait(View.VISIBLE);
		}

		private void setPbWait(int visibility) {
			if (pbWait != null) {
				pbWait.setVisibility(visibility);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showPbWait();
			if (webClientCallback != null) {
				webClientCallback.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			setPbWait(View.GONE);
			if (webClientCallback != null) {
				webClientCallback.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			setPbWait(View.GONE);
			if (webClientCallback != null) {
				webClientCallback.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels the load on an SSL error, so the callback hears of the
			// error after that has happened.
			super.onReceivedSslError(view, handler, error);
			if (webClientCallback != null) {
				webClientCallback.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (webClientCallback != null) {
				webClientCallback.onOverridUrlLoading(view, url);
			}
			// Returning false lets the WebView load every URL itself.
			return false;
		}
	}
}

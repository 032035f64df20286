/*
 * Opens the page and title given by the webViewerParams extra, and exposes a JsBridge to the page
 * as androidjsbridge. When the page posts a notification whose name ends in CLIENT_CUSTOM_MENU,
 * the JSON value is parsed on the UI thread into a WebAppIcon. showMenu then rebuilds llMenu with
 * one 40dp icon per child, or for the menu itself when it has no children. It skips any icon whose
 * show is not 1, and a tap on an icon runs its jsOption in the page.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.util.DisplayUtil;
import com.superlib.R;

import java.util.Collections;
import java.util.List;

/**
 * 应用的网页 (extra "webViewerParams"). 网页经 androidjsbridge 发来 CLIENT_CUSTOM_MENU 时, 标题栏显示它的菜单图标,
 * 点一下在网页中执行图标的 option.
 */
public class WebAppWebViewer extends WebViewer {
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";

	private LinearLayout llMenu;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.web_app_viewer);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void injectViews() {
		super.injectViews();
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		// Added after super.injectViews so that webView exists, and before getUrl loads the page,
		// so the page can reach the bridge.
		webView.addJavascriptInterface(new JsBridge(), "androidjsbridge");
	}

	@Override
	protected void getUrl() {
		WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
		((TextView) findViewById(R.id.tvTitle)).setText(params.getTitle());
		url = params.getUrl();
		loadUrl(url);
	}

	private void showMenu(WebAppIcon menu) {
		// Each notification replaces the previous menu.
		llMenu.removeAllViews();
		List<WebAppIcon> icons = menu.getChildren() != null ? menu.getChildren() : Collections.singletonList(menu);
		int size = DisplayUtil.dp2px(this, 40);
		for (final WebAppIcon icon : icons) {
			if (icon.getShow() != 1) {
				continue;
			}
			final ImageView ivIcon = new ImageView(this);
			ivIcon.setContentDescription(icon.getMenuName());
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl("javascript:" + icon.getJsOption());
				}
			});
			llMenu.addView(ivIcon, new LinearLayout.LayoutParams(size, size));
			icon.loadIconImage(new WebAppIconCallback() {
				@Override
				public void afterLoadIcon(Bitmap bmp) {
					ivIcon.setImageBitmap(bmp);
				}
			});
		}
	}

	private class JsBridge {
		@JavascriptInterface
		public void postNotification(String name, final String value) {
			if (name.endsWith(CLIENT_CUSTOM_MENU)) {
				// Bridge methods run on a WebView background thread, so view work is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebAppIcon menu = WebAppIcon.fromJson(value);
						if (menu != null) {
							showMenu(menu);
						}
					}
				});
			}
		}
	}
}

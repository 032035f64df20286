/*
 * A web viewer that loads the URL from the "gcUrl" intent extra. Both the on-screen back button
 * and the device back key step back through page history before leaving.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.gartetor.scholarship.R;
import com.gartetor.ui.WebViewer;

public class ISBNSearchWebResult extends WebViewer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void getUrl() {
		url = getIntent().getStringExtra("gcUrl");
		loadUrl(url);
	}

	@Override
	protected void onBackBtnPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		}	else {
			finish();
		}	
	}
	
	   @Override
		public void onBackPressed() {
			// Page history is used up first; only then does the parent's back-button handling run.
			if (webClient.canGoBack()) {
				webClient.goBack();
			}	else {
				super.onBackBtnPressed();
			}
	    }

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.isbnsearch_webview);
	}

}

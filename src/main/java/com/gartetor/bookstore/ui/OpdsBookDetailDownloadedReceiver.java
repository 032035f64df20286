/*
 * Receives broadcasts about downloaded books and swaps the detail fragment's download button for
 * its downloaded button when the broadcast's "ssid" extra equals the fragment's bookSsid.
 */
package com.gartetor.bookstore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class OpdsBookDetailDownloadedReceiver extends BroadcastReceiver {
	OpdsBookDetailDownloadedReceiver(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	public void onReceive(final Context mContext, final Intent intent) {
		String ssid = intent.getStringExtra("ssid");
		// A broadcast with no ssid, or one for another book, is ignored.
		if (ssid != null && ssid.equals(fragment.bookSsid)) {
			fragment.btnDownload.setVisibility(View.INVISIBLE);
			fragment.btnDownloaded.setVisibility(View.VISIBLE);
		}
	}
}

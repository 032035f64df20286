/*
 * A Runnable for a finished download: it hides both download buttons and shows the read button,
 * reaching the fragment through its BookDownloadListener.
 */
package com.gartetor.bookstore.ui;

import android.view.View;

class OpdsBookDetailShowRead implements Runnable {
	OpdsBookDetailShowRead(
			OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener bookDownloadListener) {
		listener = bookDownloadListener;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener;

	@Override
	public void run() {
		listener.fragment.btnDownload.setVisibility(View.INVISIBLE);
		listener.fragment.btnDownloaded.setVisibility(View.INVISIBLE);
		listener.fragment.btnRead.setVisibility(View.VISIBLE);
	}
}

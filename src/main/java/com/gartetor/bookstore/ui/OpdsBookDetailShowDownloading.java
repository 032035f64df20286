/*
 * A Runnable that puts the detail buttons into the downloading state: it hides the download button
 * and shows the downloaded button relabelled with the downloading text, reaching the fragment
 * through the listener.
 */
package com.gartetor.bookstore.ui;

import android.view.View;

import com.gartetor.bookstore.R;

class OpdsBookDetailShowDownloading implements Runnable {
	OpdsBookDetailShowDownloading(
			OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener bookDownloadListener) {
		listener = bookDownloadListener;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener;

	@Override
	public void run() {
		listener.fragment.btnDownload.setVisibility(View.INVISIBLE);
		listener.fragment.btnDownloaded.setVisibility(View.VISIBLE);
		listener.fragment.btnDownloaded.setText(R.string.book_downloading);
	}
}

/*
 * When a background task finishes, this attaches a new BookDownloadListener for the book to the
 * fragment's download provider. That happens only if a download for the fragment's bookSsid
 * already exists.
 */
package com.gartetor.bookstore.ui;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.gartetor.task.AsyncTaskListenerImpl;

class OpdsBookDetailReattachListener extends AsyncTaskListenerImpl {
	OpdsBookDetailReattachListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment,
			Book book) {
		fragment = opdsBookDetailFragment;
		this.book = book;
	}

	private final Book book;
	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void onPostExecute(Object result) {
		// All three checks must pass. The null check on the listener keeps a second listener from
		// being registered for the same book.
		if (fragment.bookDownloadProvider.isReady()
				&& fragment.bookDownloadListener == null
				&& DownloadManager.hasTask(fragment.bookSsid)) {
			fragment.bookDownloadListener = fragment.new BookDownloadListener(
					book);
			fragment.bookDownloadProvider.addListener(fragment.bookSsid,
					fragment.bookDownloadListener);
		}
	}
}

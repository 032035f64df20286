/*
 * Drives the UI around the task that resolves a book's download URL. Before the task runs, the
 * download button is disabled and a spinner is shown. Afterwards the URL either restores the
 * button with an error toast or becomes a Book that the fragment starts downloading.
 */
package com.gartetor.bookstore.ui;

import android.view.View;

import com.elnoren.document.Book;
import com.gartetor.bookstore.R;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

class OpdsBookDetailDownloadUrlListener extends AsyncTaskListenerImpl {
	OpdsBookDetailDownloadUrlListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		fragment.btnDownload.setEnabled(false);
		fragment.pbWait.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostExecute(Object result) {
		String downloadUrl = (String) result;
		fragment.pbWait.setVisibility(View.GONE);
		// A null result means the URL could not be resolved. The button is re-enabled so the user
		// can retry, and the toast is skipped while the activity is finishing.
		if (downloadUrl == null) {
			if (!fragment.isActivityFinishing()) {
				ToastManager.showTextToast(fragment.mContext,
						R.string.downloading_error);
			}
			fragment.btnDownload.setEnabled(true);
			return;
		}

		// The extension is taken from the last '.' and keeps the dot, so ".../book.epub" gives
		// ".epub". A URL with no dot leaves the fragment's bookType as it was.
		String ext = null;
		if (downloadUrl != null) {
			int index = downloadUrl.lastIndexOf('.');
			if (index > -1) {
				ext = downloadUrl.substring(index);
			}
		}

		if (ext != null) {
			fragment.bookType = Book.getBookType(ext);
		}

		// An unrecognised type (-1) falls back to 5.
		if (fragment.bookType == -1) {
			fragment.bookType = 5;
		}

		Book book = new Book();
		book.title = fragment.bookInfo.getTitle();
		book.bookProtocol = fragment.bookInfo.getBookPath();
		book.bookType = fragment.bookType;
		book.cover = fragment.bookInfo.getBookCover();
		book.subject = fragment.content;
		book.setSsid(fragment.bookInfo.getSsnum());
		book.book_source = 1;
		// When a dxid exists, it replaces ssnum as the ssid and the source changes from 1 to 2.
		if (fragment.bookInfo.getDxid() != null) {
			book.book_source = 2;
			book.setSsid(fragment.bookInfo.getDxid());
		}
		// The stats event and the bookshelf dialog happen only when the fragment reports that the
		// download started.
		if (fragment.beginOPDSDownload(book, downloadUrl)) {
			StatWrapper.onDownloadBook(fragment.mContext,
					NetUtil.encodeParams(book.toNameValuePairs()));
			fragment.showBookShelfDialog(R.string.already_add_to_bookshelf);
		}
	}
}

/*
 * A Runnable that dismisses the detail fragment's progress dialog when it is run.
 */
package com.gartetor.bookstore.ui;

class OpdsBookDetailDismissProgress implements Runnable {
	OpdsBookDetailDismissProgress(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void run() {
		fragment.progressDlg.dismiss();
	}
}

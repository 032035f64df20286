/*
 * A dialog button handler that sends the user to the bookshelf through the fragment's
 * gotoBookShelf, whichever dialog or button fired it.
 */
package com.gartetor.bookstore.ui;

import android.content.DialogInterface;

class OpdsBookDetailGotoBookShelfListener implements DialogInterface.OnClickListener {
	OpdsBookDetailGotoBookShelfListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.gotoBookShelf();
	}
}

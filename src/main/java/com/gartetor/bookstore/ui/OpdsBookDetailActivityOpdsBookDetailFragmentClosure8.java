package com.gartetor.bookstore.ui;

import android.content.DialogInterface;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure8 implements DialogInterface.OnClickListener {
	OpdsBookDetailActivityOpdsBookDetailFragmentClosure8(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.gotoBookShelf();
	}
}

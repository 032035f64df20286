package com.gartetor.bookstore.ui;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure9 implements Runnable {
	OpdsBookDetailActivityOpdsBookDetailFragmentClosure9(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public void run() {
		fragment.progressDlg.dismiss();
	}
}

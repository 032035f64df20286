/*
 * Supplies share content for the detail fragment by asking it for its ShareBean, with false as the
 * argument.
 */
package com.gartetor.bookstore.ui;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

class OpdsBookDetailShareListener implements ShareListener {
	OpdsBookDetailShareListener(OpdsBookDetailActivity.OpdsBookDetailFragment opdsBookDetailFragment) {
		fragment = opdsBookDetailFragment;
	}

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	@Override
	public ShareBean getShareBean() {
		return fragment.getTheShareBean(false);
	}
}

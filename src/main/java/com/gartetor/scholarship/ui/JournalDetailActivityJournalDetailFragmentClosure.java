package com.gartetor.scholarship.ui;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

class JournalDetailActivityJournalDetailFragmentClosure implements ShareListener {

	final JournalDetailActivity.JournalDetailFragment fragment;

	JournalDetailActivityJournalDetailFragmentClosure(JournalDetailActivity.JournalDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public ShareBean getShareBean() {
		return fragment.getTheShareBean();
	}

}

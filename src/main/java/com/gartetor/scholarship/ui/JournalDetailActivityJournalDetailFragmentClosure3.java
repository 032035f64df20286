package com.gartetor.scholarship.ui;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;

/** 载入文章的详细信息: 先送出文章信息 (4), 再送出阅读与传递地址 (3, 失败时为 null) */
class JournalDetailActivityJournalDetailFragmentClosure3 extends Thread {

	final JournalDetailActivity.JournalDetailFragment fragment;
	private final String detailUrl;

	JournalDetailActivityJournalDetailFragmentClosure3(JournalDetailActivity.JournalDetailFragment fragment, String detailUrl) {
		this.fragment = fragment;
		this.detailUrl = detailUrl;
	}

	@Override
	public void run() {
		fragment.detailInfoUrl = detailUrl;
		String json = NetUtil.getString(detailUrl);
		SearchResultInfo info = JsonParser.getScholarShipNp(json);
		if (info != null) {
			fragment.handler.obtainMessage(4, info).sendToTarget();
		}
		fragment.handler.obtainMessage(3, JsonParser.getBookDetailUrlInfo(json)).sendToTarget();
	}
}

package com.gartetor.scholarship.ui;

import com.elnoren.core.util.StringUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;

class JournalDetailActivityJournalDetailFragmentClosure5 extends Thread {

	final JournalDetailActivity.JournalDetailFragment fragment;
	private final String email;
	private final String verifyCode;

	JournalDetailActivityJournalDetailFragmentClosure5(JournalDetailActivity.JournalDetailFragment fragment,String email, String verifyCode) {
		this.fragment = fragment;
		this.email = email;
		this.verifyCode = verifyCode;
	}

	@Override
	public void run() {
		if (StringUtil.isEmpty(fragment.transferUrl)) {
			DocumentTransferInfo documentTransferInfo = fragment.scholarshipManager.completeEmail(email);
			if (documentTransferInfo.getCode() == 0) {
				fragment.handler.obtainMessage(2, documentTransferInfo.getMsg())
						.sendToTarget();
				return;
			}
			fragment.transferUrl = JsonParser.getFirstUrl(fragment.detailInfoUrl);
			if (StringUtil.isEmpty(fragment.transferUrl)) {
				fragment.handler.obtainMessage(2, "咨询提交失败！")
						.sendToTarget();
				return;
			}
		}
		if (!StringUtil.isEmpty(fragment.transferUrl)
				&& fragment.transferUrl.contains(JournalDetailActivity.TITLE_PARAM_NAME)) {
			String transmitParam = fragment.transferUrl.substring(fragment.transferUrl
					.indexOf(JournalDetailActivity.TITLE_PARAM_NAME));
			transmitParam += "&mf.verifycode=" + verifyCode;

			DocumentTransferInfo transferInfo = JsonParser
					.documentTransfer(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL + transmitParam);
			int code = transferInfo.getCode();
			if (code == 0 || code == 1) {
				fragment.handler.obtainMessage(1, transferInfo.getMsg())
						.sendToTarget();
				return;
			} else {
				fragment.handler.obtainMessage(2, transferInfo.getMsg())
						.sendToTarget();
				return;
			}
		} else {
			fragment.handler.obtainMessage(2, "咨询提交失败！").sendToTarget();
			return;
		}
	}
}

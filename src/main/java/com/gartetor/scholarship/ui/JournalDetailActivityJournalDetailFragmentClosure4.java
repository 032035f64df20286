package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.gartetor.scholarship.R;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;

class JournalDetailActivityJournalDetailFragmentClosure4 implements DialogInterface.OnClickListener {

	private final boolean hasParamEmail;
	private final EditText etEmail;
	final JournalDetailActivity.JournalDetailFragment fragment;

	JournalDetailActivityJournalDetailFragmentClosure4(JournalDetailActivity.JournalDetailFragment fragment, boolean hasParamEmail, EditText etEmail) {
		this.fragment=fragment;
		this.hasParamEmail = hasParamEmail;
		this.etEmail = etEmail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String email = null;
		String verifyCode = fragment.verifyCodeHelper.getVerifyCode();
		if (!hasParamEmail) {
			email = etEmail.getText().toString();

			if (!RegexUtils.checkEmail(email)) {
				ToastManager.showTextToast(fragment.getActivity(), R.string.please_input_your_email_correctly);
				return;
			}
		}

		if (TextUtils.isEmpty(verifyCode)) {
			ToastManager.showTextToast(fragment.getActivity(), "请输入验证码");
		} else {
			fragment.transfer(email, verifyCode);
		}
	}

}

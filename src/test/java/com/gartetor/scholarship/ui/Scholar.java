package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.widget.EditText;

import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.superlib.stub.ScholarshipStub;
import com.superlib.stub.StubServer;

/** The academic search as the user reaches it from the launcher. */
class Scholar {
	/**
	 * Starts the stub server before launching, so every search, captcha and page below is answered
	 * by it.
	 */
	static Activity channel() throws Exception {
		StubServer.start();
		return Launch.tap(Launch.launcher(), "Academic search");
	}

	/** Types the keyword on the channel home, in the given tab, and searches. */
	static Activity search(String tab, String keyword) throws Exception {
		Activity channel = channel();
		Launch.tap(channel, tab);
		((EditText) channel.findViewById(R.id.etSearch)).setText(keyword);
		return Launch.tap(channel, "Search");
	}

	/** Fills the e-mail (when asked) and the captcha the stub drew last, or a wrong one. */
	static void fill(android.view.View form, String email, boolean rightCode) {
		// A null e-mail leaves the field untouched, for forms that do not ask for one; the wrong
		// code is any value other than the stub's last captcha.
		if (email != null) {
			((EditText) form.findViewById(R.id.etEmail)).setText(email);
		}
		((EditText) form.findViewById(R.id.etVerifyCode)).setText(rightCode ? ScholarshipStub.captcha : "0000");
	}
}

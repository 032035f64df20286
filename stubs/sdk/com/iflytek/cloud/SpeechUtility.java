package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for iFlytek's cloud speech SDK (see SpeechRecognizer): the SDK's set-up with the app id.
 * iFlytek's separate speech service app is never installed here.
 */
public class SpeechUtility {
	private static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		return false;
	}
}

package com.iflytek.cloud;

/** Stand-in for iFlytek's cloud speech SDK (see SpeechRecognizer): told when the recognizer is ready. */
public interface InitListener {
	void onInit(int code);
}

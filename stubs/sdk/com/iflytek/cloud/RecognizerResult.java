package com.iflytek.cloud;

/** Stand-in for iFlytek's cloud speech SDK (see SpeechRecognizer): one result, as iFlytek's JSON text. */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}

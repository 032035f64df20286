package com.iflytek.cloud;

/** Stand-in for iFlytek's cloud speech SDK (see SpeechRecognizer): an error code and its description. */
public class SpeechError extends Exception {
	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (错误码:" + errorCode + ")" : getMessage();
	}
}

/*
 * Holds a server answer with a result code, an error text and a typed msg payload, filled from
 * JSON by Gson where it is used.
 */
package com.gartetor.to;

public class TMsg<T> {
	private int result;
	private String errorMsg;
	private T msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getMsg() {
		return msg;
	}
}

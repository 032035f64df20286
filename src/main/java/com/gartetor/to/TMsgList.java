/*
 * Holds a server answer with a result code, an error text and a list of items. FeedbackActivity
 * and the poster service treat result 1 as success.
 */
package com.gartetor.to;

import java.util.List;

public class TMsgList<T> {
	private int result;
	private String errorMsg;
	private List<T> list;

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

	public List<T> getList() {
		return list;
	}
}

/*
 * Holds the code and message from a document transfer or email completion reply.
 */
package com.gartetor.scholarship.document;

/** 文献传递或补填邮箱的回答 */
public class DocumentTransferInfo {
	private int code;
	private String msg;

	public DocumentTransferInfo(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}

/*
 * Serializable bundle of the address, title and two int options for opening a web viewer. The
 * fixed serialVersionUID keeps the serialized form accepted after compatible edits to the class.
 */
package com.gartetor.document;

import java.io.Serializable;

/** 打开 WebAppWebViewer 的参数 */
public class WebViewerParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private int loadType;
	private int checkLogin;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public void setCheckLogin(int checkLogin) {
		this.checkLogin = checkLogin;
	}
}

/*
 * Serializable reply from the reader, passed as an intent extra, holding a book's ssid, its page
 * count and the pageInfo map.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 阅读器对一本书的回答: 书号, 页数, 各类页的页数 */
public class PathResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String SSId;
	private int pages;
	/**
	 * A HashMap of Integer values is itself Serializable, so pageInfo is carried along when the
	 * object is serialized.
	 */
	public Map<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();

	public String getSSId() {
		return SSId;
	}

	public void setSSId(String SSId) {
		this.SSId = SSId;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
}

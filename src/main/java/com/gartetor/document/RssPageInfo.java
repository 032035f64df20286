/*
 * Holds a content-center page's total page count and items per page, exposed only through getters.
 */
package com.gartetor.document;

/** 内容中心一页的信息 */
public class RssPageInfo {
	private int totalPage;
	private int numPerPage;

	public int getTotalPage() {
		return totalPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}
}

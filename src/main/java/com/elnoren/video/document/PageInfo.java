/*
 * Carries a play list's total page count, as returned by PlayListLoader.loadPlayList.
 */
package com.elnoren.video.document;

/** 播放列表的页数 */
public class PageInfo {
	private int totalPage;

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}

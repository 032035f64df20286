/*
 * Holds the page-image data of one journal article, and can expand its page range into single page
 * numbers.
 */
package com.gartetor.scholarship.document;

import java.util.ArrayList;

/** 一篇期刊文章的页图信息: page 为页码范围, 如 "12-18" */
public class JournalDetailInfo {
	private String page;
	private String ssnum;
	private String kname;
	private String author;
	private String authorUnit;
	private String publishDate;

	public String getPage() {
		return page;
	}

	/** 范围内的各页码; 范围倒置时为 null; 页码不是数字时抛出 NumberFormatException */
	public ArrayList<Integer> getPageNums() {
		// Example: "12-18" splits into 12 and 18 and gives seven numbers, 12 to 18. "5" has one
		// part, used as both ends, and gives [5].
		String[] range = page.split("-");
		int first = Integer.parseInt(range[0].trim());
		int last = Integer.parseInt(range[range.length - 1].trim());
		if (last < first) {
			return null;
		}
		ArrayList<Integer> pages = new ArrayList<Integer>();
		for (int i = first; i <= last; i++) {
			pages.add(i);
		}
		return pages;
	}

	public String getSsnum() {
		return ssnum;
	}

	public String getKname() {
		return kname;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorUnit() {
		return authorUnit;
	}

	public String getPublishDate() {
		return publishDate;
	}
}

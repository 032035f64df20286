/*
 * Holds one OPDS catalog item. IReaderEx.parse fills the package-private fields and the UI reads
 * them through getters, while ssid and state are public for other code to set.
 */
package com.gartetor.bookstore.util;

/** OPDS 目录中的一项 */
public class Entry {
	/** 由下载链接算出的 id */
	public String ssid;
	/** 1: 正在取下载地址 */
	public int state;

	String title;
	String autorname;
	String content;
	String publisher;
	String issued;
	/**
	 * For books this is the acquisition link; otherwise it is the first other link.
	 */
	Link link;
	Link bookcover;

	public String getTitle() {
		return title;
	}

	public String getAutorname() {
		return autorname;
	}

	public String getContent() {
		return content;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getIssued() {
		return issued;
	}

	public Link getLink() {
		return link;
	}

	public Link getBookcover() {
		return bookcover;
	}
}

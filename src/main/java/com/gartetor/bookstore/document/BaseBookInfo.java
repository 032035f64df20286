package com.gartetor.bookstore.document;

/**
 * Holds a book's title, cover and type; type has no accessor here, so only this package and
 * subclasses reach it.
 */
public class BaseBookInfo {
	protected String title;
	protected String bookCover;
	protected int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}
}

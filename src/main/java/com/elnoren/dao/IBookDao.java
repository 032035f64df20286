/*
 * Access to locally known books, keyed by ssid and searchable by file md5.
 */
package com.elnoren.dao;

import com.elnoren.document.Book;

import java.util.List;

/** 本地的图书 */
public interface IBookDao {
	boolean exist(String ssid);

	void insertIfNotExist(Book book);

	List<Book> getByMd5(String md5);
}

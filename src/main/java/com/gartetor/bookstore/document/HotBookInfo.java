/*
 * HotBookFragment fills name and cataId from each hot list's JSON.
 */
package com.gartetor.bookstore.document;

/** 一个热门榜单 */
public class HotBookInfo {
	public String name;
	public int cataId;
}

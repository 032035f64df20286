/*
 * Keeps the current source's home path in a static field, which IReaderEx.setInitPath writes.
 */
package com.gartetor.bookstore.util;

public class IReader {
	/** 当前打开的书源的主页地址 */
	public static String path;
}

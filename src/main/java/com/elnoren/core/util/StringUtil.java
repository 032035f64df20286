/*
 * String helpers that accept null without throwing.
 */
package com.elnoren.core.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 非数字时为 0 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}

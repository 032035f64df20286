/*
 * Inherits the library string helpers and adds a blank check for null, empty or whitespace-only
 * text.
 */
package com.gartetor.util;

import com.elnoren.core.util.StringUtil;

public class TextUtils extends StringUtil {
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}

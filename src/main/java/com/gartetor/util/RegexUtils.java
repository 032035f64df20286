/*
 * Validates an email after trimming: a local part, "@", then dot-separated labels ending in at
 * least two letters. Null gives false.
 */
package com.gartetor.util;

import java.util.regex.Pattern;

public class RegexUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}

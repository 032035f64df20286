/*
 * Reports whether text, after trimming, is an http or https URL with a non-empty host part.
 */
package com.gartetor.util;

import java.util.regex.Pattern;

public class StringHelper {
	private static final Pattern URL = Pattern.compile("^https?://[^\\s/?#]+[^\\s]*$", Pattern.CASE_INSENSITIVE);

	public static boolean isValidateUrl(String url) {
		return url != null && URL.matcher(url.trim()).matches();
	}
}

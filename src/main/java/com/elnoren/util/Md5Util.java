/*
 * Turns strings into MD5 hex digests and derives non-negative int ids from them.
 */
package com.elnoren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/** 由地址算出的书或封面的 id */
	public static int buildSsidByUrl(String url) {
		// Masking the sign bit keeps ids in 0..2147483647: a hashCode of -5 becomes 2147483643,
		// and a null url gives 0.
		return url == null ? 0 : strToMd5(url).hashCode() & 0x7fffffff;
	}

	/** 字符串的 MD5, 32 位小写十六进制 */
	public static String strToMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking the signed byte prints -1 as ff instead of a negative value, and %02x
				// pads 10 to 0a, so 16 bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

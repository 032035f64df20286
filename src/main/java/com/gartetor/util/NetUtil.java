package com.gartetor.util;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
	private static final int TIMEOUT = 15000;

	/** GET 一个地址, 返回其文本; supportCookie 时带上 WebView 中该地址的 cookie */
	public static String loadString(String url, boolean supportCookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (supportCookie) {
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
		}
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			return readString(conn.getInputStream(), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				return contentType.substring(i + 8).trim();
			}
		}
		return "UTF-8";
	}

	private static String readString(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}

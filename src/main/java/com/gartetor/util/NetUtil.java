/*
 * HTTP and URL helpers. They check connectivity, build and parse UTF-8 query strings, and extract
 * a URL's scheme and authority. They also fetch a page's text with a blocking HttpURLConnection
 * GET that optionally carries the WebView's cookies. loadString throws on failure, while getString
 * wraps it and returns null instead.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class NetUtil {
	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service or no active network, the result is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String encodeParams(List<NameValuePair> params) {
		// Yields "name=value" pairs joined by "&", each part percent-encoded in UTF-8.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/** 按给定字符集 (如 "GBK") 编码一个参数值 */
	public static String encodeParamter(String value, String charset) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name becomes an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	/** 地址中 ? 之后的参数 (UTF-8) */
	public static List<NameValuePair> parseUrl(String url) {
		int start = url == null ? -1 : url.indexOf('?');
		String query = start < 0 ? "" : url.substring(start + 1);
		int fragment = query.indexOf('#');
		return URLEncodedUtils.parse(fragment < 0 ? query : query.substring(0, fragment), StandardCharsets.UTF_8);
	}

	public static String getParam(List<NameValuePair> params, String name) {
		for (NameValuePair param : params) {
			// With duplicate names the first pair wins. No match returns null.
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		return null;
	}

	public static String getParam(String url, String name) {
		return getParam(parseUrl(url), name);
	}

	/** 地址的 scheme://host[:port]; 没有地址时为 null */
	public static String getHostUrl(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getEncodedAuthority();
	}

	/** GET 一个地址的文本, 失败时为 null; 不要在 UI 线程调用 */
	public static String getString(String url) {
		try {
			return loadString(url, false);
		} catch (IOException e) {
			L.e("NetUtil", e + "");
			return null;
		}
	}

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
			// Any status other than 200 becomes an IOException carrying the code and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				// The body is decoded with the charset named in the response's Content-Type, or
				// UTF-8 if none is named.
				return IOUtils.toString(in, charsetOf(conn.getContentType()));
			} finally {
				in.close();
			}
		} finally {
			// Disconnects on every path, including the exceptions thrown above.
			conn.disconnect();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			// Matching ignores case, but the name is cut from the original string. For example,
			// "text/html; Charset=GBK" gives "GBK".
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				return contentType.substring(i + 8).trim();
			}
		}
		return "UTF-8";
	}
}

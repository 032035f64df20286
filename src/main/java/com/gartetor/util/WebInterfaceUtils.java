/*
 * Builds a request URL whose parameters are signed with an MD5 token over their encoded form.
 */
package com.gartetor.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class WebInterfaceUtils {
	/** 地址加上参数, 以及由参数算出的 token */
	public static String getTokenUrl(String url, String[] keys, String[] values) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < keys.length; i++) {
			params.add(new BasicNameValuePair(keys[i], values[i]));
		}
		String query = NetUtil.encodeParams(params);
		return url + (url.contains("?") ? "&" : "?") + query + "&token=" + Md5Util.strToMd5(query);
	}
}

/*
 * Sends a praise request with a blocking GET and maps the JSON answer to a message string. Any
 * network or parse failure yields a fixed failure text.
 */
package com.gartetor.util;

import org.json.JSONObject;

public class JsonParser {
	/** 点赞: 服务器的消息, 成功时前面加 "$" */
	public static String addToPraise(String url) {
		try {
			JSONObject answer = new JSONObject(NetUtil.loadString(url, false));
			String msg = answer.optString("msg");
			// For example, {"result":1,"msg":"ok"} yields "$ok". A missing msg yields "".
			return answer.optInt("result") == 1 ? "$" + msg : msg;
		} catch (Exception e) {
			L.e("JsonParser", "addToPraise: " + e);
			return "点赞失败";
		}
	}
}

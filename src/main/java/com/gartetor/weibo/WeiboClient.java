/*
 * Base for posting to a microblog platform. Subclasses build form parameters from their
 * credentials and call post, which sends a UTF-8 form POST through a new DefaultHttpClient each
 * time. post logs the answer and reports success only for HTTP 200.
 */
package com.gartetor.weibo;

import com.gartetor.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

/** 一个微博平台的客户端: 用绑定账号的授权发一条微博 */
public abstract class WeiboClient {
	/** 发一条微博, 成功时为 true; 在后台线程调用 */
	public abstract boolean update(String text, String imageUrl);

	protected boolean post(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// The body is read before the status check, so the log shows the server's answer even
			// on errors.
			String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
			L.i("WeiboClient", url + " -> " + answer);
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			// Any failure, including network errors, is logged and counted as not sent.
			L.e("WeiboClient", url + ": " + e);
			return false;
		}
	}
}

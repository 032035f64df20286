/*
 * Posts a status with a stored OAuth2 token as form fields "access_token", "status" and, when an
 * image is given, "url".
 */
package com.gartetor.weibo;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class WeiboClientSina extends WeiboClient {
	private static final String UPDATE_URL = "http://api.weibo.example/2/statuses/update.json";
	/**
	 * Null until setOauth is called, and update returns false without any network call until then.
	 */
	private Oauth2AccessToken oauth;

	public void setOauth(Oauth2AccessToken oauth) {
		this.oauth = oauth;
	}

	@Override
	public boolean update(String text, String imageUrl) {
		if (oauth == null) {
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", oauth.getToken()));
		params.add(new BasicNameValuePair("status", text));
		// The image link is sent only when present. A null image gives a text-only post.
		if (imageUrl != null) {
			params.add(new BasicNameValuePair("url", imageUrl));
		}
		return post(UPDATE_URL, params);
	}
}

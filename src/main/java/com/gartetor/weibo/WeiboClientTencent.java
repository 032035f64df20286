/*
 * Posts a status through an OAuthV2 credential, sending access token, openid and content, plus
 * "pic_url" when an image link is given.
 */
package com.gartetor.weibo;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class WeiboClientTencent extends WeiboClient {
	private static final String ADD_URL = "http://api.t.qq.example/api/t/add_pic_url";
	/**
	 * Starts as an empty credential, so update refuses until a token has been set on it or the
	 * credential is replaced.
	 */
	private OAuthV2 oAuth = new OAuthV2();

	public OAuthV2 getoAuth() {
		return oAuth;
	}

	public void setoAuth(OAuthV2 oAuth) {
		this.oAuth = oAuth;
	}

	@Override
	public boolean update(String text, String imageUrl) {
		if (oAuth.getAccessToken() == null) {
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", oAuth.getAccessToken()));
		// The server needs both the token and the account's openid, which WeiboService restores
		// from the stored secret.
		params.add(new BasicNameValuePair("openid", oAuth.getOpenid()));
		params.add(new BasicNameValuePair("content", text));
		if (imageUrl != null) {
			params.add(new BasicNameValuePair("pic_url", imageUrl));
		}
		return post(ADD_URL, params);
	}
}

/*
 * Stand-in for the Tencent Weibo SDK's OAuth 2 credentials (not served by any registry; the sign-in
 * service is not rebuilt): the values the sign-in screen received, status 0 when signed in.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status = 1;
	private String accessToken;
	private String openid;
	private String expiresIn;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}

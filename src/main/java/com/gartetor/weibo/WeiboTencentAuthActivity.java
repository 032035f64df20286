package com.gartetor.weibo;

import android.content.Intent;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Stand-in for Tencent Weibo's sign-in page (the sign-in service is not rebuilt): fills the "oauth"
 * it is given for the account the user signs in with, and returns it (result code 2) with "nick".
 */
public class WeiboTencentAuthActivity extends WeiboSinaAuthActivity {
	@Override
	protected void signedIn(String account) {
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oAuth.setStatus(0);
		oAuth.setAccessToken("tencent-" + account);
		oAuth.setOpenid(account);
		oAuth.setExpiresIn(EXPIRES_IN);
		setResult(2, new Intent().putExtra("oauth", oAuth).putExtra("nick", account));
	}
}

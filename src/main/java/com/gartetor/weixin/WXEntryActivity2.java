/*
 * Receives an intent carrying a WeChat media message and forwards the message's extInfo to
 * WxDataGetActivity, then finishes at once.
 */
package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.jilindaxue.wxapi.WxDataGetActivity;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/** 微信的入口: 用户在微信中打开本应用分享的消息时, 把消息的 extInfo 交给 WxDataGetActivity */
public class WXEntryActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXMediaMessage message = WXMediaMessage.Builder.fromBundle(getIntent().getExtras());
		// Without a message or extInfo nothing is started, but the screen still closes.
		if (message != null && message.extInfo != null) {
			startActivity(new Intent(this, WxDataGetActivity.class).putExtra("extInfo", message.extInfo));
		}
		finish();
	}
}

/*
 * Stand-in for the WeChat SDK (not served by any registry; WeChat is not rebuilt): only what
 * com.gartetor.weixin calls. No WeChat app is on this device, so nothing is ever sent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(WXMediaMessage message, boolean timeline);
}

/*
 * Stand-in for the WeChat SDK's factory (see IWXAPI). The API it makes answers as on a device
 * without WeChat: registering works, WeChat is not installed, and a message is never sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Fixed false; the SDK checks the device.
				return false;
			}

			@Override
			public boolean sendReq(WXMediaMessage message, boolean timeline) {
				Log.w("WXAPI", "WeChat is not installed: not sent " + message.title);
				return false;
			}
		};
	}
}

/*
 * Stand-in for the WeChat SDK's message (see IWXAPI): an app message whose extInfo WeChat hands
 * back to the app when the receiver opens it; Builder reads it from the extras of the intent with
 * which WeChat opens the app (WeChat's bundle keys).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {
	public String title;
	public String description;
	public String filePath;
	public String extInfo;
	public byte[] thumbData;

	public static class Builder {
		public static WXMediaMessage fromBundle(Bundle bundle) {
			if (bundle == null) {
				return null;
			}
			WXMediaMessage message = new WXMediaMessage();
			message.title = bundle.getString("_wxobject_title");
			message.description = bundle.getString("_wxobject_description");
			message.extInfo = bundle.getString("_wxappextendobject_extInfo");
			// thumbData stays null; the SDK's fromBundle reads it.
			message.filePath = bundle.getString("_wxappextendobject_filePath");
			return message;
		}
	}
}

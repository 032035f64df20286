/*
 * Stand-in for the WeChat SDK's message (see IWXAPI): an app message whose extInfo WeChat hands
 * back to the app when the receiver opens it.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public String filePath;
	public String extInfo;
	public byte[] thumbData;
}

/*
 * Shares app messages through WeChat. A single instance wraps an IWXAPI created for APP_ID on the
 * application context. sendAppData checks that WeChat is installed, fills a WXMediaMessage with
 * title, description, file, share parameters and an optional thumbnail, and sends it to a friend
 * or the timeline.
 */
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartetor.core.R;
import com.gartetor.util.ToastManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;

/** 通过微信分享: 发给微信好友或朋友圈的应用消息, 其 extInfo 是分享参数 */
public class WxClientApi {
	public static final String APP_ID = "wx_superlib";
	private static final int THUMB_SIZE = 100;
	private static WxClientApi instance;

	private final Context context;
	private final IWXAPI api;

	private WxClientApi(Context context) {
		// Always an application context, set by getInstance, so the shared instance holds no
		// screen.
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID);
	}

	public static synchronized WxClientApi getInstance(Context context) {
		// Only the first caller's context is used. Later calls get the same instance.
		if (instance == null) {
			instance = new WxClientApi(context.getApplicationContext());
		}
		return instance;
	}

	public void registerApp() {
		api.registerApp(APP_ID);
	}

	/**
	 * @param params 分享参数 "shareMediaType=..&..", 打开分享时由 WxDataGetActivity 读取
	 * @param timeline true 发到朋友圈, false 发给好友
	 */
	public boolean sendAppData(String filePath, String params, String title, Bitmap thumb, String description,
			boolean timeline) {
		if (!api.isWXAppInstalled()) {
			ToastManager.showTextToast(context, R.string.wx_not_installed);
			// When WeChat is missing, the user is told and nothing is sent.
			return false;
		}
		WXMediaMessage message = new WXMediaMessage();
		message.title = title;
		message.description = description;
		message.filePath = filePath;
		// extInfo always starts with "?". For example, "a=1" becomes "?a=1", and "?a=1" stays as
		// it is.
		message.extInfo = params != null && params.startsWith("?") ? params : "?" + params;
		if (thumb != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Scaled to 100 × 100 px without keeping the aspect ratio, then PNG-encoded for
			// thumbData.
			Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, png);
			message.thumbData = png.toByteArray();
		}
		// Returns what sendReq reports.
		return api.sendReq(message, timeline);
	}
}

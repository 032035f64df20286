package com.elnoren.share;

public class Constants {
	public static class WxAction {
		/** 打开从微信分享来的 RSS 文章 (extra "id") */
		public static final String WxGoRssAction = "com.elnoren.share.WxGoRss";
	}
}

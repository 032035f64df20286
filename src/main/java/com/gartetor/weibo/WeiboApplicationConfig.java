/*
 * Holds one static, non-final setting, so code may change it at run time.
 */
package com.gartetor.weibo;

public class WeiboApplicationConfig {
	/** 分享内容没有链接时, 微博中附上的应用下载地址 */
	public static String APP_DOWNLOAD_URL = "http://mc.reader.example/app/download.html";
}

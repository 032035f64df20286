/*
 * Plain holder for one platform's account record, filled from and saved to SqliteWeiboUserDao.
 */
package com.gartetor.weibo;

/** 一个微博平台上绑定的账号. platform: 1 新浪, 2 腾讯, 3 人人; open 为 1 时分享会发到该账号 */
public class WeiboUserInfo {
	private final int platform;
	private String username;
	/**
	 * Starts at 0 for a new instance.
	 */
	private int open;
	private String token;
	/**
	 * For platform 2, WeiboService reads this as the openid.
	 */
	private String secret;
	/**
	 * Absolute expiry in ms since the epoch. WeiboService subtracts the current time to get the
	 * seconds left.
	 */
	private long expiresTime;

	public WeiboUserInfo(int platform) {
		this.platform = platform;
	}

	public int getPlatform() {
		return platform;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}

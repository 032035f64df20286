/*
 * Pairs a username with that user's RSS font level. Both are plain fields with no check on range
 * or null.
 */
package com.gartetor.document;

/** 用户的阅读设置 */
public class UserSettingInfo {
	private String username;
	private int rssFontLevel;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRssFontLevel() {
		return rssFontLevel;
	}

	public void setRssFontLevel(int rssFontLevel) {
		this.rssFontLevel = rssFontLevel;
	}
}

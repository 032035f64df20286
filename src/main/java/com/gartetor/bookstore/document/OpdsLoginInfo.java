/*
 * Immutable login record for one OPDS library: name, password, main url and the row id that
 * SqliteLibraryLoginInfoDao keys it by. The constructor takes the id last, the order the DAO uses
 * when rebuilding rows.
 */
package com.gartetor.bookstore.document;

/** 登录 OPDS 书源的用户名和密码, 按书源主页地址的 md5 存 */
public class OpdsLoginInfo {
	private final String username;
	private final String password;
	private final String mainUrl;
	private final String id;

	public OpdsLoginInfo(String username, String password, String mainUrl, String id) {
		this.username = username;
		this.password = password;
		this.mainUrl = mainUrl;
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getId() {
		return id;
	}
}

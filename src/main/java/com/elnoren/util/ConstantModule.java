/*
 * Holds mutable static settings shared across modules; every field except subFolderRelativePath is
 * null until some caller assigns it.
 */
package com.elnoren.util;

import android.net.Uri;

import java.io.File;

/** 各模块共用的全局设置, 由应用启动时写入 */
public class ConstantModule {
	/**
	 * Root for book folders, read by Util; while it is null, new File(null, child) yields a
	 * relative path such as books/42.
	 */
	public static File homeFolder;
	public static String subFolderRelativePath = "elnoren/iLibrary";

	public static String USER_AGENT;
	public static String SS_VER;
	public static String ReaderExAction;
	public static String packageName;
	public static String PathRequestActivityAction;
	public static String BookShelfAction;
	public static String HttpServerAction;
	public static String BookDownloadManagerAction;
	public static String HostActivityAction;

	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;

	/** OPDS 书源的登录名和密码, 下载前设置 */
	public static String LoginName;
	public static String LoginPw;
}

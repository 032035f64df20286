/*
 * Records user actions as log lines. Each public method is a one-line hook that passes a fixed
 * event name, and for the reading and download events a caller-supplied detail string, to log. log
 * writes one info line under the "StatWrapper" tag through L. No state is kept.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * Stand-in for the usage statistics service: the app reports what the user does here; this
 * stand-in only writes each event to the log.
 */
public class StatWrapper {
	private static final String TAG = "StatWrapper";

	private static void log(Context context, String event, String detail) {
		// For example, a MainActivity context, "downloadBook" and "id=5" give "MainActivity
		// downloadBook id=5". The context must be non-null because its class name is read.
		L.i(TAG, context.getClass().getSimpleName() + " " + event + (detail == null ? "" : " " + detail));
	}

	/**
	 * These hooks pass no detail, so their lines end at the event name.
	 */
	public static void onPause(Context context) { log(context, "pause", null); }
	public static void onResume(Context context) { log(context, "resume", null); }
	public static void onOpenBookShelf(Context context) { log(context, "openBookShelf", null); }
	public static void onAddSubscribe(Context context) { log(context, "addSubscribe", null); }
	public static void onBindRenRen(Context context) { log(context, "bindRenRen", null); }
	public static void onBindSinaWeibo(Context context) { log(context, "bindSinaWeibo", null); }
	public static void onBindTencentWeibo(Context context) { log(context, "bindTencentWeibo", null); }
	public static void onBookBrowse(Context context) { log(context, "bookBrowse", null); }
	public static void onJournalBrowse(Context context) { log(context, "journalBrowse", null); }
	public static void onNewspaperBrowse(Context context) { log(context, "newspaperBrowse", null); }
	public static void onVideoBrowse(Context context) { log(context, "videoBrowse", null); }
	public static void onSearchBook(Context context) { log(context, "searchBook", null); }
	public static void onSearchChapter(Context context) { log(context, "searchChapter", null); }
	public static void onSearchJournal(Context context) { log(context, "searchJournal", null); }
	public static void onSearchNewspaper(Context context) { log(context, "searchNewspaper", null); }
	public static void onSearchDissertation(Context context) { log(context, "searchDissertation", null); }
	public static void onSearchVideo(Context context) { log(context, "searchVideo", null); }
	/**
	 * These pass the caller's params as the detail unchanged. Null params give the same short line
	 * as the hooks above.
	 */
	public static void onDownloadBook(Context context, String params) { log(context, "downloadBook", params); }
	public static void onBsReadBook(Context context, String params) { log(context, "bsReadBook", params); }
	public static void onReadChapterOnLine(Context context, String params) { log(context, "readChapterOnLine", params); }
	public static void onReadDissOnLine(Context context, String params) { log(context, "readDissOnLine", params); }
	public static void onReadJournalOnLine(Context context, String params) { log(context, "readJournalOnLine", params); }
	public static void onReadNewspaperOnLine(Context context, String params) { log(context, "readNewspaperOnLine", params); }
}

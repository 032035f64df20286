/*
 * Builds book paths under a home folder as books/<ssid>/<ssid><ext> and wraps them in a view
 * Intent for an external reader.
 */
package com.elnoren.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elnoren.document.Book;

import java.io.File;

public class Util {
	/** 一本书的目录: 主目录下 books/ssid */
	public static File getBookDirectory(String ssid) {
		File dir = new File(ConstantModule.homeFolder, "books/" + ssid);
		// Creates the folder and its parents when they are missing, as a side effect of every
		// call.
		dir.mkdirs();
		return dir;
	}

	/** 书的文件: homeFolder 下书目录中的 ssid + 扩展名 */
	public static File getBookFile(File homeFolder, Book book) {
		// A negative bookType falls back to exts[0]; for ssid 42 the path is books/42/42 plus that
		// extension.
		return new File(homeFolder, "books/" + book.ssid + "/" + book.ssid + Book.exts[Math.max(0, book.bookType)]);
	}

	public static Intent getOpenIntent(boolean checkFile, Activity activity, Book book) {
		return getOpenIntent(ConstantModule.homeFolder, checkFile, activity, book);
	}

	/** 用阅读器打开书的文件的 Intent; checkFile 时文件不在 homeFolder 下则为 null */
	public static Intent getOpenIntent(File homeFolder, boolean checkFile, Activity activity, Book book) {
		File file = getBookFile(homeFolder, book);
		// With checkFile false, the Intent is built even when the file is absent.
		if (checkFile && !file.isFile()) {
			return null;
		}
		String ext = Book.exts[Math.max(0, book.bookType)].substring(1);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime)
				.putExtra("bookInfo", book);
	}
}

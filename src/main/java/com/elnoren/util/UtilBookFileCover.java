/*
 * Resolves a book's cover image inside its folder, creating the folder if it is missing.
 */
package com.elnoren.util;

import java.io.File;

public class UtilBookFileCover {
	/** 书目录中的封面 */
	public static File getCoverFile(String ssid) {
		return new File(Util.getBookDirectory(ssid), "Cover.jpg");
	}
}

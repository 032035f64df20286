/*
 * Finds the primary external storage and, from the SECONDARY_STORAGE environment variable, a
 * secondary one.
 */
package com.elnoren.bookshelf.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
	public static File getExternalStorage() {
		return Environment.getExternalStorageDirectory();
	}

	/** 第二张存储卡, 没有时为 null */
	public static File getSecondaryStorage() {
		String paths = System.getenv("SECONDARY_STORAGE");
		// Only the first colon-separated entry is used; e.g. "/mnt/a:/mnt/b" gives /mnt/a.
		return paths == null || paths.isEmpty() ? null : new File(paths.split(":")[0]);
	}
}

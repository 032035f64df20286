/*
 * Copies a file into a directory under a new name, and returns false instead of throwing when the
 * copy fails.
 */
package com.elnoren.bookshelf.imports;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileManager {
	public boolean copyFile(File src, File dir, String name) {
		try {
			FileUtils.copyFile(src, new File(dir, name));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

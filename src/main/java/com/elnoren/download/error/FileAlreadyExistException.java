/*
 * Checked exception whose message is the path of the file already present locally.
 */
package com.elnoren.download.error;

/** 要下载的文件已经在本地 */
public class FileAlreadyExistException extends Exception {
	public FileAlreadyExistException(String path) {
		super(path);
	}
}

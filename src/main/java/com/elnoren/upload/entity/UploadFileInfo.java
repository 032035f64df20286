package com.elnoren.upload.entity;

public class UploadFileInfo {
	/** 上传的是图书 */
	public static final int bookType = 1;
}

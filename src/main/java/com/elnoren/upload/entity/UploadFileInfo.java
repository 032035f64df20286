/*
 * Holds one upload: identity and book fields fixed by the constructor, plus status fields that
 * UploadManager's task callbacks update while the upload runs.
 */
package com.elnoren.upload.entity;

/** 一个上传: 本地文件, 书的信息和上传的状态 (completed: 0 上传中, 1 完成, 2 暂停, 3 等待, 4 出错) */
public class UploadFileInfo {
	/** 上传的是图书 */
	public static final int bookType = 1;

	/**
	 * Key UploadManager uses to find the task and to remove this entry in delete().
	 */
	private final String upid;
	private final String uploadUrl;
	private final String localPath;
	private final int fileType;
	private final String title;
	private final String autor;
	private final String booksource;
	private final String abstracts;
	/**
	 * Is 0 until set; UploadManager sets 3 when queued, 0 on start, 1 on completion and 4 on
	 * error.
	 */
	private int completed;
	/**
	 * Milliseconds since the epoch, set by UploadManager when the upload completes, and 0 until
	 * then.
	 */
	private long uploadTime;
	/**
	 * Total and sent byte counts copied from each progress callback; both stay 0 until the first
	 * one arrives.
	 */
	private int fileLength;
	private int uploadedLength;

	public UploadFileInfo(String upid, String uploadUrl, String localPath, int fileType, String title, String autor,
			String booksource, String abstracts) {
		this.upid = upid;
		this.uploadUrl = uploadUrl;
		this.localPath = localPath;
		this.fileType = fileType;
		this.title = title;
		this.autor = autor;
		this.booksource = booksource;
		this.abstracts = abstracts;
	}

	public String getUpid() {
		return upid;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getFileType() {
		return fileType;
	}

	public String getTitle() {
		return title;
	}

	public String getAutor() {
		return autor;
	}

	public String getBooksource() {
		return booksource;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getUploadedLength() {
		return uploadedLength;
	}

	public void setUploadedLength(int uploadedLength) {
		this.uploadedLength = uploadedLength;
	}
}

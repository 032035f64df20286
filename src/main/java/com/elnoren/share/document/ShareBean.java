/*
 * Serializable share payload handed between screens as an intent extra. The Bitmap image and the
 * request parameters are transient, so they are lost when the bean is serialized and come back
 * null. The type and platform codes map as in the class comment.
 */
package com.elnoren.share.document;

import android.graphics.Bitmap;

import org.apache.http.NameValuePair;

import java.io.Serializable;
import java.util.List;

/** 要分享的内容. type: 0 OPDS 图书, 1 RSS, 2 期刊, 6 报纸, 7 图书馆照片; platform: 1 新浪, 2 腾讯, 3 人人 */
public class ShareBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int platform;
	private String url;
	private String subject;
	/**
	 * content is never null, because it starts empty and setContent turns null into an empty
	 * string.
	 */
	private String content = "";
	private String imgPath;
	private String localImgPath;
	/**
	 * A Bitmap is not Serializable, so marking it transient keeps serialization from failing.
	 */
	private transient Bitmap image;
	private transient List<NameValuePair> listParm;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		// A null argument becomes "", so getContent callers can append or measure without a null
		// check.
		this.content = content == null ? "" : content;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setLocalImgPath(String localImgPath) {
		this.localImgPath = localImgPath;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setListParm(List<NameValuePair> listParm) {
		this.listParm = listParm;
	}
}

/*
 * Holds one video series parsed from the server XML; being Serializable lets SsvideoPlayerActivity
 * receive it as the "SeriesInfo" Intent extra.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/** 一个视频系列 */
public class VideoSeriesInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized copies still match while the field set stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String serid;
	private String title;
	private String cover;
	private String abstracts;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
}

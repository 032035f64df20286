/*
 * Plain data for one entry of a channel's hot list, filled by Gson from the server's JSON and only
 * read afterwards through its getters.
 */
package com.gartetor.scholarship.document;

/** 频道首页热门列表的一项 (图书, 期刊或报纸) */
public class BookInfo {
	private String title;
	private String author;
	private String isbn;
	private String imgLink;
	private String ssnum;
	/**
	 * Cover key for books; ResourceChannelAdapter takes magid instead for journals and npid for
	 * other channels.
	 */
	private String dxid;
	private String href;
	private String magid;
	private String issn;
	private String period;
	private String npid;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public String getSsnum() {
		return ssnum;
	}

	public String getDxid() {
		return dxid;
	}

	public String getHref() {
		return href;
	}

	public String getMagid() {
		return magid;
	}

	public String getIssn() {
		return issn;
	}

	public String getPeriod() {
		return period;
	}

	public String getNpid() {
		return npid;
	}
}

/*
 * One favorited scholarly item, filled by the caller through setters before
 * ScholarshipManager.add2Favorite inserts it. Only newsId, title and chnlUuid can be read back,
 * and newsId is the key that deleteFromFavorite removes the entry by.
 */
package com.gartetor.document;

/** 收藏的一项学术资源 (期刊文章 12, 报纸 13) */
public class RssFavoriteInfo {
	/**
	 * Key for the favorites table; deleteFromFavorite passes this value to the DAO's delete.
	 */
	private String newsId;
	private String title;
	private String cover;
	private String abstracts;
	private String author;
	private String detailUrl;
	private String pubData;
	private String chnlUuid;
	private int resourceType;
	private int insertTime;

	public String getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}
}

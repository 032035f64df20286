/*
 * One downloaded article. RSSDetailInfoLoadTask treats it as valid only when article is non-null,
 * stores it in the local site table, and then sets the favorite flag from the favorites table.
 */
package com.gartetor.document;

/** 一篇文章的内容, article 为 HTML */
public class RssNewsDetailInfo {
	private String id;
	private String chnlUuid;
	private String title;
	private String description;
	private String source;
	private String article;
	private int resourceType;
	private String cataId;
	/**
	 * transient, so Gson ignores it when parsing the server JSON; it is filled in after loading.
	 */
	private transient boolean favorite;

	public String getId() {
		return id;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public String getArticle() {
		return article;
	}

	public int getResourceType() {
		return resourceType;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}

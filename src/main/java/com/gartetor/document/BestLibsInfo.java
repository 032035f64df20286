/*
 * Data holder for one poster. Every field except the like count has only a getter, so once the
 * object is built only goodSize can change, for example to show the new count after a like.
 */
package com.gartetor.document;

/** "最美图书馆"活动的一张海报, 服务器海报列表中的一项 */
public class BestLibsInfo {
	private int id;
	private String imageUrl;
	private String content;
	private String schoolName;
	private String userName;
	private String orders;
	private String number;
	private long insertTime;
	private int goodSize;
	private int isCheck;

	public int getId() {
		return id;
	}

	/** 图片地址, 其中 "{type}" 换成图片大小 (如 "big") */
	public String getImageUrl() {
		return imageUrl;
	}

	public String getContent() {
		return content;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getUserName() {
		return userName;
	}

	/** 排名 */
	public String getOrders() {
		return orders;
	}

	/** 编号 */
	public String getNumber() {
		return number;
	}

	/** 上传时间 (毫秒) */
	public long getInsertTime() {
		return insertTime;
	}

	/** 点赞数 */
	public int getGoodSize() {
		return goodSize;
	}

	/**
	 * Lets the list update a poster's like count in place without rebuilding the entry.
	 */
	public void setGoodSize(int goodSize) {
		this.goodSize = goodSize;
	}

	/** 1: 已审核, 可以分享 */
	public int getIsCheck() {
		return isCheck;
	}
}

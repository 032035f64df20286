/*
 * One entry in the feedback conversation. The no-argument constructor leaves every field at its
 * default, while the two-argument one builds a text message stamped with the current time.
 */
package com.gartetor.document;

/**
 * 意见反馈中的一条消息. messageType: 1 用户, 2 小编; mediaType: 1 文字, 0 图片; state: 0 已发送, 1 发送中, 2 发送失败
 */
public class FeedbackMessage {
	private String content;
	private long time;
	private int messageType;
	private int mediaType;
	private int state;
	private String imagePath;
	private String imageUrl;
	private String imageName;

	public FeedbackMessage() {
	}

	/** 现在的一条文字消息 */
	public FeedbackMessage(int messageType, String content) {
		this.messageType = messageType;
		this.content = content;
		// Marks the message as text. Without this it would stay 0, which the class comment
		// reserves for images.
		mediaType = 1;
		time = System.currentTimeMillis();
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageName() {
		return imageName;
	}
}

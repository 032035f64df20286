/*
 * Holds one play-list entry's remote url, file name, video id and series id; the entry is filled
 * through the setters, and SsvideoPlayerActivity reads the file name as the row title.
 */
package com.elnoren.video.database;

/** 播放列表中的一个视频 */
public class SSVideoPlayListBean {
	private String strVideoRemoteUrl;
	private String strVideoFileName;
	private String strVideoId;
	private String strSeriesId;

	public String getStrVideoFileName() {
		return strVideoFileName;
	}

	public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
		this.strVideoRemoteUrl = strVideoRemoteUrl;
	}

	public void setStrVideoFileName(String strVideoFileName) {
		this.strVideoFileName = strVideoFileName;
	}

	public void setStrVideoId(String strVideoId) {
		this.strVideoId = strVideoId;
	}

	public void setStrSeriesId(String strSeriesId) {
		this.strSeriesId = strSeriesId;
	}
}

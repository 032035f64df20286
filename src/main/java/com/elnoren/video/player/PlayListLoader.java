/*
 * Lets subclasses supply a page url and fill a play list from it; load() always asks for page 1
 * and returns the subclass's PageInfo.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.List;

/** 播放器的播放列表: 子类给出每页的地址并把其内容放入列表 */
public abstract class PlayListLoader {
	protected VideoSeriesInfo videoSeries;
	protected boolean canDownload;

	protected abstract String makeUrl(int page);

	protected abstract PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList);

	/** 载入第一页 */
	public PageInfo load(List<SSVideoPlayListBean> playList) {
		return loadPlayList(makeUrl(1), playList);
	}
}

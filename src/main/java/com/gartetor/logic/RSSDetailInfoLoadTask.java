/*
 * Loads one article in the background. With loadLocal set, it first asks the site DAO for a copy
 * with the same id and version. If loadLocal is off or that lookup finds nothing, it downloads the
 * JSON and stores it. In every successful case it then marks the favorite state. Both DAOs must be
 * set before execute, since each is used without a null check.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gartetor.task.MyAsyncTask;

/** 载入一篇文章: 先找本地同一版本的, 没有时下载并存下; 结果带收藏状态, 失败时为 null */
public class RSSDetailInfoLoadTask extends MyAsyncTask<RssChannelItemInfo, Object, RssNewsDetailInfo> {
	private SqliteSiteDao siteDao;
	private SqliteFavoriteDao favoriteDao;
	private boolean loadLocal = true;

	public RSSDetailInfoLoadTask(Context context) {
	}

	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
	}

	public void setLoadLocal(boolean loadLocal) {
		this.loadLocal = loadLocal;
	}

	@Override
	protected RssNewsDetailInfo doInBackground(RssChannelItemInfo... params) {
		RssChannelItemInfo item = params[0];
		RssNewsDetailInfo detail = loadLocal ? siteDao.get(item.getId(), item.getVersion()) : null;
		if (detail == null) {
			String json = NetUtil.getString(String.format(WebInterfaces.RSS_ARTICLE,
					NetUtil.encodeParamter(item.getId(), "UTF-8")));
			try {
				detail = new Gson().fromJson(json, RssNewsDetailInfo.class);
			} catch (JsonParseException e) {
				return null;
			}
			// A reply without an article body counts as failure and is not stored.
			if (detail == null || detail.getArticle() == null) {
				return null;
			}
			// Saved under the item's version, so a later local lookup for that version can find
			// it.
			siteDao.insert(detail, item.getVersion());
		}
		detail.setFavorite(favoriteDao.exist(detail.getId()));
		return detail;
	}
}

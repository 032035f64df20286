/*
 * Background task that either inserts the given article into the favorites table or deletes it by
 * id, as chosen once by the add flag, and returns the DAO's success result.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.task.MyAsyncTask;

/** 把文章加入 (add) 或移出收藏, 结果为是否成功 */
public class AddFavoriteTask extends MyAsyncTask<RssNewsDetailInfo, Object, Boolean> {
	private final SqliteFavoriteDao favoriteDao;
	private final boolean add;

	public AddFavoriteTask(SqliteFavoriteDao favoriteDao, boolean add) {
		this.favoriteDao = favoriteDao;
		this.add = add;
	}

	@Override
	protected Boolean doInBackground(RssNewsDetailInfo... params) {
		return add ? favoriteDao.insert(params[0]) : favoriteDao.delete(params[0].getId());
	}
}

/*
 * Background task that subscribes to one channel. RssCloudService.subscribe records it in the
 * local table and returns the server URL, which is then requested on this task's thread.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.task.MyAsyncTask;

/** 订阅一个频道: 记在本地并告诉服务器 */
public class AddSubscriptionTask extends MyAsyncTask<RssChannelInfo, Object, Boolean> {
	private final Context context;
	private final SqliteCollectionsDao collectionsDao;

	public AddSubscriptionTask(Context context, SqliteCollectionsDao collectionsDao) {
		this.context = context.getApplicationContext();
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Boolean doInBackground(RssChannelInfo... params) {
		RssChannelInfo channel = params[0];
		// Success means only that the server answered with a non-null string. The local record is
		// written first either way, with no category id.
		return NetUtil.getString(RssCloudService.subscribe(context, collectionsDao, null, channel.getUuid(),
				channel.getChannel(), channel.getResourceType())) != null;
	}
}

/*
 * Loads one content-center page in the background. It downloads the JSON, turns each entry of its
 * list array into a category, channel or app object and publishes that object as progress, then
 * maps the whole page to RssPageInfo. Subscription state comes from the optional collections DAO
 * plus the saved school id and username; without a DAO nothing is marked subscribed.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartetor.task.MyAsyncTask;

/**
 * 载入内容中心的一页 (参数: 地址, 资源类型, 顶层为 -1): 每一项 (栏目, 频道或应用) 作为进度送出, 结果为页的信息, 出错时为空页.
 * 已订阅的频道和应用 addState 为 2.
 */
public class ContentCenterResourceLoadTask extends MyAsyncTask<String, Object, RssPageInfo> {
	private final Context context;
	private SqliteCollectionsDao collectionsDao;

	public ContentCenterResourceLoadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		Gson gson = new Gson();
		String json = NetUtil.getString(params[0]);
		try {
			JsonObject page = JsonParser.parseString(json).getAsJsonObject();
			int resType = Integer.parseInt(params[1]);
			for (JsonElement element : page.getAsJsonArray("list")) {
				JsonObject item = element.getAsJsonObject();
				// Checked before each entry. A cancelled task stops publishing but still returns
				// the page mapped from the full JSON.
				if (isCancelled()) {
					break;
				}
				// 没有给出类型的频道属于栏目的类型
				if (!item.has("resourceType") && resType >= 0) {
					item.addProperty("resourceType", resType);
				}
				// The entry kind is decided by key: cataId wins over uuid, and an entry with
				// neither is treated as an app.
				if (item.has("cataId")) {
					publishProgress(gson.fromJson(item, RssCataInfo.class));
				} else if (item.has("uuid")) {
					RssChannelInfo channel = gson.fromJson(item, RssChannelInfo.class);
					channel.setAddState(isAdded(channel.getUuid()) ? 2 : 0);
					publishProgress(channel);
				} else {
					WebAppInfo app = gson.fromJson(item, WebAppInfo.class);
					app.setAddState(isAdded(app.getId()) ? 2 : 0);
					publishProgress(app);
				}
			}
			return gson.fromJson(page, RssPageInfo.class);
		} catch (RuntimeException e) {
			L.e("ContentCenterResourceLoadTask", params[0] + ": " + e);
			return new RssPageInfo();
		}
	}

	private boolean isAdded(String id) {
		return collectionsDao != null && collectionsDao.exist(id, SaveLoginInfo.getSchoolId(context),
				SaveLoginInfo.getUsername(context));
	}
}

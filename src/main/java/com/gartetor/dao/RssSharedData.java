package com.gartetor.dao;

import android.content.Context;

/** RSS 的小量数据, 存在 preferences 中 */
public class RssSharedData {
	/** 收藏改变的时间, 据此知道收藏是否要同步 */
	public static void saveFavoriteVersion(Context context, long version) {
		context.getSharedPreferences("rss", Context.MODE_PRIVATE).edit().putLong("favoriteVersion", version).commit();
	}
}

/*
 * Turns the server's JSON answers into app objects with one shared Gson. List answers are wrapped
 * in maps under the key the adapters read: "hotBook" for hot lists and "resultInfo" for search
 * results. Most methods return null, 0 or an empty list when a request or parse fails; only the
 * hot-list methods throw.
 */
package com.gartetor.scholarship.util;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 学术搜索服务器回答的解析 (JSON 的键即各数据类的字段名) */
public class JsonParser {
	/**
	 * A single Gson instance serves every parse.
	 */
	private static final Gson GSON = new Gson();

	public static List<Map<String, Object>> getListHotBook(String url) throws Exception {
		return getChannelHotData(url);
	}

	/** 热门列表 [BookInfo...], 每项放在 "hotBook" 下 */
	public static List<Map<String, Object>> getChannelHotData(String url) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Unlike the other methods, a malformed answer here is thrown to the caller instead of
		// being caught.
		for (BookInfo info : GSON.fromJson(NetUtil.loadString(url, false), BookInfo[].class)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("hotBook", info);
			list.add(item);
		}
		return list;
	}

	/** 搜索结果 {total, list}: 各项放在 "resultInfo" 下加入 list, 返回结果总数 (失败为 0) */
	public static int getSearchResultList(String url, ArrayList<Map<String, Object>> list) {
		try {
			JsonObject answer = GSON.fromJson(NetUtil.loadString(url, false), JsonObject.class);
			for (SearchResultInfo info : GSON.fromJson(answer.get("list"), SearchResultInfo[].class)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("resultInfo", info);
				list.add(item);
			}
			// A missing total throws here and returns 0 in the catch, even though the items are
			// already in the list.
			return answer.get("total").getAsInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getSearchResultJourList(String url, ArrayList<Map<String, Object>> list) {
		return getSearchResultList(url, list);
	}

	public static String getFirstUrl(String url) {
		return getFirstUrl(url, false);
	}

	/**
	 * 请服务器给出文献传递地址 (getfirst=1). inList: 地址回答的是结果列表 (取其第一项), 否则是一项的详细信息.
	 */
	public static String getFirstUrl(String url, boolean inList) {
		try {
			// A null answer parses to null, and the next dereference is caught below and returns
			// null.
			JsonObject item = GSON.fromJson(NetUtil.getString(url + "&getfirst=1"), JsonObject.class);
			if (inList) {
				// An empty list throws an index error, which is caught and gives null.
				item = item.getAsJsonArray("list").get(0).getAsJsonObject();
			}
			return item.get("firsturl").getAsString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** {code, msg}; 无回答时 code -1 */
	public static DocumentTransferInfo documentTransfer(String url) {
		DocumentTransferInfo info = parse(NetUtil.getString(url), DocumentTransferInfo.class);
		// A failed request or parse produces the -1 reply, so callers always get a message to
		// show.
		return info != null ? info : new DocumentTransferInfo(-1, "网络连接失败");
	}

	public static JournalDetailInfo getJourDetailInfo(String url) {
		return parse(NetUtil.getString(url), JournalDetailInfo.class);
	}

	public static SearchResultInfo getScholarShipNp(String json) {
		return parse(json, SearchResultInfo.class);
	}

	public static BookDetailUrlInfo getBookDetailUrlInfo(String json) {
		return parse(json, BookDetailUrlInfo.class);
	}

	/** 分类, 年份期号, 日期等 [{cId, name, ...}] */
	public static List<NPCategoryInfo> getCateList(String url) {
		NPCategoryInfo[] list = parse(NetUtil.getString(url), NPCategoryInfo[].class);
		// A failed answer becomes an empty list. A good answer comes back as a fixed-size list
		// backed by the array, so it cannot be added to.
		return list == null ? new ArrayList<NPCategoryInfo>() : Arrays.asList(list);
	}

	/**
	 * Any Gson runtime error returns null; a null or empty input also gives null from Gson.
	 */
	private static <T> T parse(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}

/*
 * Keeps one Posters record per from key. getDataList returns its shared list and starts page 1 on
 * first use. loadNextPage fetches and parses the next page on a new thread, then posts to the main
 * thread to clear loading, append the items, advance page, set end and call the listener.
 */
package com.gartetor.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.document.BestLibsInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetUtil;
import com.gartetor.util.WebInterfaceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** "最美图书馆"海报列表: 按来源 (from) 分别保存, 一页一页从服务器取来 */
public class BestBeautifulLibImageService extends Service {
	public static final String URL_POSTERS = "http://posters.example/apis/activity/getPosters.jspx";
	private static final int PAGE_SIZE = 5;

	private final BestBeautifulImageBinder binder = new BestBeautifulImageBinder();
	/**
	 * Filled lazily by posters(); entries are never removed while the service lives.
	 */
	private final Map<String, Posters> postersByFrom = new HashMap<String, Posters>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public interface DataSetChangedListener {
		void onDataSedChanged();
	}

	private static class Posters {
		final List<Map<String, BestLibsInfo>> dataList = new ArrayList<Map<String, BestLibsInfo>>();
		int page;
		boolean loading;
		boolean end;
		DataSetChangedListener listener;
	}

	private Posters posters(String from) {
		Posters posters = postersByFrom.get(from);
		if (posters == null) {
			posters = new Posters();
			postersByFrom.put(from, posters);
		}
		return posters;
	}

	public class BestBeautifulImageBinder extends Binder {
		/** 已取到的海报, 每项的 "bestLibsInfo" 是一张海报; 还没取过时开始取第一页 */
		public List<Map<String, BestLibsInfo>> getDataList(String from) {
			// page stays 0 until the first success. Repeat calls while page 1 is loading are
			// stopped by the loading flag, and a failed first page is retried on the next call.
			if (posters(from).page == 0) {
				loadNextPage(from);
			}
			return posters(from).dataList;
		}

		/** 在后台取下一页, 取到后在 UI 线程通知 DataSetChangedListener */
		public void loadNextPage(String from) {
			final Posters posters = posters(from);
			// One request per key at a time, and no more requests once a short page has arrived.
			if (posters.loading || posters.end) {
				return;
			}
			posters.loading = true;
			final String url = WebInterfaceUtils.getTokenUrl(URL_POSTERS, new String[] { "from", "uid", "page", "pageSize" },
					new String[] { from, SaveLoginInfo.getUid(BestBeautifulLibImageService.this), (posters.page + 1) + "",
							PAGE_SIZE + "" });
			new Thread() {
				public void run() {
					final TMsgList<BestLibsInfo> answer = parse(NetUtil.getString(url));
					handler.post(new Runnable() {
						public void run() {
							posters.loading = false;
							// A failed, unparsable or non-1 answer leaves page and end unchanged.
							// The same page is requested next time, and the listener is not told.
							if (answer == null || answer.getResult() != 1 || answer.getList() == null) {
								return;
							}
							posters.page++;
							// A page shorter than PAGE_SIZE marks the end: 5 items keeps going,
							// while 3 stops. An exactly full last page costs one more empty
							// request.
							posters.end = answer.getList().size() < PAGE_SIZE;
							for (BestLibsInfo info : answer.getList()) {
								Map<String, BestLibsInfo> item = new HashMap<String, BestLibsInfo>();
								item.put("bestLibsInfo", info);
								posters.dataList.add(item);
							}
							if (posters.listener != null) {
								posters.listener.onDataSedChanged();
							}
						}
					});
				}
			}.start();
		}

		public void setDataSetChangedListener(String from, DataSetChangedListener listener) {
			posters(from).listener = listener;
		}
	}

	private static TMsgList<BestLibsInfo> parse(String json) {
		try {
			// Gson errors are runtime exceptions and become null here; a null or empty body also
			// yields null.
			return new Gson().fromJson(json, new TypeToken<TMsgList<BestLibsInfo>>() {}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}

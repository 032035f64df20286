/*
 * Shared list screen for server categories. onCreate shows the title and binds an empty list; a
 * worker thread then fetches entries from the subclass's getListUrl and posts them back to the UI
 * thread. Entries fill two parallel lists, the objects and their display names, so a tapped row
 * index finds its object, and the subclass's open builds the Intent for it.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

/** 标题为 extra "title" 的一列分类 (分类, 年份期号, 日期), 从服务器取得; 点选一项打开其列表 */
abstract class CateListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Filled in the same order as names; onItemClick relies on the indexes matching.
	 */
	private final List<NPCategoryInfo> cates = new ArrayList<NPCategoryInfo>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		ListView lvContent = (ListView) findViewById(R.id.lvContent);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		new Thread() {
			@Override
			public void run() {
				// getListUrl runs on this worker thread. A failed or unreadable answer yields an
				// empty list, not null.
				final List<NPCategoryInfo> list = JsonParser.getCateList(getListUrl());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both lists change only here on the UI thread, and the adapter is
						// notified afterwards.
						findViewById(R.id.pbWait).setVisibility(View.GONE);
						for (NPCategoryInfo cate : list) {
							cates.add(cate);
							names.add(cate.getName());
						}
						adapter.notifyDataSetChanged();
						// An empty result still hides the spinner, then shows a no-resource toast.
						if (list.isEmpty()) {
							ToastManager.showTextToast(CateListActivity.this, R.string.no_resource);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(open(cates.get(position)));
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	protected abstract String getListUrl();

	/** 打开一项的列表的 Intent */
	protected abstract Intent open(NPCategoryInfo cate);
}

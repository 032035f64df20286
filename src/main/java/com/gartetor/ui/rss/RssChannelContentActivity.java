/*
 * Loads a channel's articles with a MsgListLoader from a URL built from the channel uuid. The same
 * items list fills both the title list and the paged article view, and the screen toggles between
 * the two. A shared single article arrives with only an "id" and skips loading. The result Intent
 * defaults to "not added" and is replaced when an article fragment reports a subscription.
 */
package com.gartetor.ui.rss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.loader.MsgListLoader;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个频道的文章 (extras channelInfo, from, position, cataId): 文章列表, 点一篇在可左右翻的文章页中打开. 返回的 Intent
 * 说明是否订阅了频道 (isAdded, position: 打开的频道的行, -1 时为 channelInfo 中的另一个频道).
 */
public class RssChannelContentActivity extends FragmentActivity implements
		NewRssArticleFragment.OnAddRssSubscriptionListener, LoaderManager.LoaderCallbacks<TMsgList<RssChannelItemInfo>> {
	private RssChannelInfo channelInfo;
	private String cataId;
	/**
	 * Backs both the pager adapter and the titles. A loader result replaces its contents, and each
	 * pager page is built from the item at its index.
	 */
	private final List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
	private ArrayAdapter<String> titles;
	private ListView lvArticles;
	private ViewPager vpArticles;
	/**
	 * The row last tapped, which the article fragments read through getOnItemClickPosition().
	 */
	private int clickPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_channel_content);
		channelInfo = getIntent().getParcelableExtra("channelInfo");
		// Without channelInfo, a one-item list is built from "id", and a channel whose uuid is
		// that id keeps later uuid lookups from hitting null.
		if (channelInfo == null) {
			// 微信中分享的文章 (Constants.WxAction.WxGoRssAction, "id"): 只有这一篇
			RssChannelItemInfo shared = new RssChannelItemInfo();
			shared.setId(getIntent().getStringExtra("id"));
			items.add(shared);
			channelInfo = new RssChannelInfo();
			channelInfo.setUuid(shared.getId());
		}
		cataId = getIntent().getStringExtra("cataId");
		// The default result is set up front, so leaving without subscribing reports isAdded
		// false.
		setResult(RESULT_OK, new Intent().putExtra("isAdded", false).putExtra("position", -1));
		((TextView) findViewById(R.id.tvTitle)).setText(channelInfo.getChannel());
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titles = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lvArticles = (ListView) findViewById(R.id.lvArticles);
		lvArticles.setAdapter(titles);
		lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickPosition = position;
				showArticles(true);
				// Passing false jumps straight to the page without the scroll animation.
				vpArticles.setCurrentItem(position, false);
			}
		});
		vpArticles = (ViewPager) findViewById(R.id.vpArticles);
		vpArticles.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return NewRssArticleFragment.newInstance(channelInfo.getUuid(), position, items.get(position), cataId);
			}

			@Override
			public int getCount() {
				return items.size();
			}
		});
		// With a preloaded item, the pager shows at once and no loader starts. The title list
		// stays empty, so Back closes the screen instead of returning to a list.
		if (!items.isEmpty()) {
			showArticles(true);
			findViewById(R.id.pbWait).setVisibility(View.GONE);
			return;
		}
		Bundle args = new Bundle();
		// The uuid is URL-encoded before it goes into the template.
		args.putString("url", String.format(WebInterfaces.RSS_CHANNEL_ITEMS,
				NetUtil.encodeParamter(channelInfo.getUuid(), "UTF-8")));
		// initLoader reuses an existing loader with id 0 across recreation instead of fetching
		// again.
		getSupportLoaderManager().initLoader(0, args, this);
	}

	private void showArticles(boolean show) {
		vpArticles.setVisibility(show ? View.VISIBLE : View.GONE);
		lvArticles.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public Loader<TMsgList<RssChannelItemInfo>> onCreateLoader(int id, Bundle args) {
		return new MsgListLoader<RssChannelItemInfo>(this, args, RssChannelItemInfo.class, false);
	}

	@Override
	public void onLoadFinished(Loader<TMsgList<RssChannelItemInfo>> loader, TMsgList<RssChannelItemInfo> data) {
		findViewById(R.id.pbWait).setVisibility(View.GONE);
		// Any result other than 1 shows the server's message and leaves the lists as they were.
		if (data.getResult() != 1) {
			ToastManager.showTextToast(this, data.getErrorMsg());
			return;
		}
		items.clear();
		items.addAll(data.getList());
		titles.clear();
		for (RssChannelItemInfo item : items) {
			titles.add(item.getTitle());
		}
		// The pager must be told of the new count; otherwise its adapter still reports the old
		// size.
		vpArticles.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<TMsgList<RssChannelItemInfo>> loader) {
	}

	@Override
	public void onAddChannel(RssChannelInfo nowChannel, String cataId, int position) {
		// The opened row goes back only for the channel opened here. Opened from row 3 and
		// subscribed to the same uuid gives position 3; another channel gives -1.
		boolean self = channelInfo.getUuid().equals(nowChannel.getUuid());
		setResult(RESULT_OK, new Intent().putExtra("isAdded", true)
				.putExtra("position", self ? getIntent().getIntExtra("position", -1) : -1)
				.putExtra("channelInfo", nowChannel));
	}

	@Override
	public int getOnItemClickPosition() {
		return clickPosition;
	}

	@Override
	public void onBackPressed() {
		// Back from the pager returns to the list only when there are titles to show. Otherwise
		// the activity closes.
		if (vpArticles.getVisibility() == View.VISIBLE && !titles.isEmpty()) {
			showArticles(false);
		} else {
			super.onBackPressed();
		}
	}
}

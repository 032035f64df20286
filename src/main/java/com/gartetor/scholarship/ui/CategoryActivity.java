/*
 * Category list for the channel named by the string extra "channel". Rows come from the URL in
 * "cateUrl", and open sends a tapped category to the page for that channel.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;

/**
 * 频道的分类 (extra "channel": book, journal, newspaper, video; "cateUrl"): 图书分类检索其中的图书, 期刊与报纸的分类即各刊,
 * 视频分类列出其中的视频.
 */
public class CategoryActivity extends CateListActivity {

	@Override
	protected String getListUrl() {
		return getIntent().getStringExtra("cateUrl");
	}

	@Override
	protected Intent open(NPCategoryInfo cate) {
		// Any value other than journal, newspaper or video, including no value, takes the book
		// path at the end.
		String channel = getIntent().getStringExtra("channel");
		if ("journal".equals(channel)) {
			// The journal page expects a JourCategoryInfo, so the category's fields are copied
			// into one, with its id becoming the magid.
			JourCategoryInfo journal = new JourCategoryInfo();
			journal.setMagid(cate.getcId());
			journal.setMagname(cate.getName());
			journal.setIssn(cate.getIssn());
			journal.setPeriod(cate.getPeriod());
			journal.setImgLink(cate.getImgLink());
			return new Intent(this, JourOneCategoryInfoActivity.class).putExtra("jourCateInfo", journal);
		} else if ("newspaper".equals(channel)) {
			return new Intent(this, NewspaperOneCategoryInfoActivity.class).putExtra("npCategoryInfo", cate);
		} else if ("video".equals(channel)) {
			return new Intent(this, SearchVideoActivity.class).putExtra("cId", cate.getcId()).putExtra("isBackToResource", false);
		}
		// Books: the category name becomes the keyword of a search in the book channel.
		return new Intent(this, SearchBookActivity.class).putExtra("searchKeyWord", cate.getName())
				.putExtra("channel", ResourceChannelActivity.CHANNEL_BOOK);
	}
}

/*
 * Lists the publication days of one newspaper, fetched from the dates URL formatted with "npId".
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;

/** 一种报纸 (extra "npId", "title") 出版的各日; 一日的文章列表 */
public class NPCalendarActivity extends CateListActivity {

	@Override
	protected String getListUrl() {
		return String.format(ScholarshipWebInterfaces.URL_NEWSPAPER_DATES, getIntent().getStringExtra("npId"));
	}

	@Override
	protected Intent open(NPCategoryInfo day) {
		// The day URL takes npId first and then the day's cId, in the format's order. The title is
		// the paper's title plus the day's name.
		return new Intent(this, SearchNewspaperActivity.class)
				.putExtra("searchUrl", String.format(ScholarshipWebInterfaces.URL_NEWSPAPER_DAY, getIntent().getStringExtra("npId"), day.getcId()))
				.putExtra("title", getIntent().getStringExtra("title") + " " + day.getName());
	}
}

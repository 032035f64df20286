/*
 * Lists the issues of one journal, fetched from the years URL formatted with the "magid" extra.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;

/** 一种期刊 (extra "magid", "title") 的各年各期; 一期的文章由其检索词 (cId) 检索 */
public class JourYearActivity extends CateListActivity {

	@Override
	protected String getListUrl() {
		return String.format(ScholarshipWebInterfaces.URL_JOURNAL_YEARS, getIntent().getStringExtra("magid"));
	}

	@Override
	protected Intent open(NPCategoryInfo issue) {
		// The search title joins the journal title and the issue name with a space. The page also
		// gets isBackToResource false and the journal channel.
		return new Intent(this, SearchJournalActivity.class).putExtra("searchKeyWord", issue.getcId())
				.putExtra("isBackToResource", false)
				.putExtra("title", getIntent().getStringExtra("title") + " " + issue.getName())
				.putExtra("channel", ResourceChannelActivity.CHANNEL_JOURNAL);
	}
}

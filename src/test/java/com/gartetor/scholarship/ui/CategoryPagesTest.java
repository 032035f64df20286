/*
 * Walks the category pages reached from the resource channel's hot lists. It covers a journal's
 * latest articles and its issues by year, and a journal with no articles. It covers a newspaper's
 * articles with their three outcomes (no reading, the web reader, e-mail delivery) and its issues
 * by day. Last come the newspaper reader's favourite, share and back controls.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.superlib.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

	/**
	 * Opens the channel, switches to the given tab and taps the named hot item on it.
	 */
	private static Activity hot(String tab, String title) throws Exception {
		Activity channel = Scholar.channel();
		Launch.tap(channel, tab);
		return Launch.tap(channel, title);
	}

	@Test
	public void aJournalShowsItsLatestArticlesAndItsIssues() throws Exception {
		Activity journal = hot("Journals", "Library Journal");
		assertTrue(Launch.texts(journal).containsAll(Arrays.asList("刊名：Library Journal", "ISSN：1000-0001", "出版周期：Monthly",
				"2023.1   刊内文章", "Reading habits of students")));
		assertTrue(Launch.tap(journal, "Reading habits of students") instanceof JournalDetailActivity);
		Activity years = Launch.tap(journal, "All issues");
		assertTrue(Launch.texts(years).containsAll(Arrays.asList("2023 No. 1", "2022 No. 4")));
		Activity issue = Launch.tap(years, "2022 No. 4");
		// An issue screen titles itself with the journal name and the issue and shows its hit
		// count.
		assertTrue(Launch.texts(issue).containsAll(Arrays.asList("Library Journal 2022 No. 4", "1 results", "Library space design")));
	}

	@Test
	public void aJournalWithoutArticlesSaysSo() throws Exception {
		// Started here because this test builds the activity itself instead of going through
		// hot().
		StubServer.start();
		// A category with only the id J9 set, handed over under the jourCateInfo extra; the stub
		// returns no articles for it.
		JourCategoryInfo none = new JourCategoryInfo();
		none.setMagid("J9");
		Robolectric.buildActivity(JourOneCategoryInfoActivity.class,
				new Intent().putExtra("jourCateInfo", none)).setup();
		// Settling lets the article request finish, so its empty result can raise the no_resource
		// toast; launcher() is used only to look up the string.
		Launch.settle();
		assertEquals(Launch.launcher().getString(R.string.no_resource), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewspaperShowsItsArticlesWhichOpenTheReaderOrTheDelivery() throws Exception {
		Activity paper = hot("Newspapers", "City Daily");
		assertTrue(Launch.texts(paper).containsAll(Arrays.asList("报名：City Daily", "Reading club grows", "New library opens downtown")));
		// This article cannot be read, so the tap is expected to give null and a toast.
		assertEquals(null, Launch.tap(paper, "Reading club grows"));
		assertEquals("暂不能阅读！", ShadowToast.getTextOfLatestToast());
		assertTrue(Launch.tap(paper, "New library opens downtown") instanceof NewsPaperWebViewer);
		// This article opens the delivery dialog; its fields are filled and Submit is tapped.
		Launch.tap(paper, "Library book fair this weekend");
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", false);
		Launch.tap(paper, "Submit");
		assertTrue(Launch.texts(paper).contains("\"Library book fair this weekend\" will be sent by e-mail"));
		Launch.tap(paper, "OK");

		Activity days = Launch.tap(paper, "All issues");
		assertTrue(Launch.texts(days).containsAll(Arrays.asList("2024-01-03", "2024-01-02")));
		Activity day = Launch.tap(days, "2024-01-02");
		assertTrue(Launch.texts(day).containsAll(Arrays.asList("City Daily 2024-01-02", "2 results", "New library opens downtown")));
	}

	@Test
	public void theNewspaperReaderKeepsFavouritesSharesAndGoesBack() throws Exception {
		Activity reader = Launch.tap(hot("Newspapers", "City Daily"), "New library opens downtown");
		WebView page = (WebView) reader.findViewById(R.id.webView);
		// The reader loads the article's read address by its dxid.
		assertEquals("http://m.reading.example/read?dxid=P1", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the page-finished callback is fired by hand
		// before the toolbar is used.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		Launch.tap(reader, "Favourite");
		assertEquals(reader.getString(R.string.message_add_to_favorite), ShadowToast.getTextOfLatestToast());
		// A second tap removes what the first one added.
		Launch.tap(reader, "Favourite");
		assertEquals(reader.getString(R.string.message_remove_from_favorite), ShadowToast.getTextOfLatestToast());
		Launch.tap(reader, "Share");
		assertTrue(Launch.texts(reader).contains(reader.getString(R.string.wx_friend)));
		// The share popup is closed before Back is tapped.
		shadowOf(reader.getApplication()).getLatestPopupWindow().dismiss();
		Launch.tap(reader, "Back");
		assertTrue(reader.isFinishing());
	}
}

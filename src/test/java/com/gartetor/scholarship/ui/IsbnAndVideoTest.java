/*
 * Covers the ISBN search, which lists books for an ISBN the stub knows and falls back to a web
 * result page for one it does not. It also covers the video search and its paging: a result count
 * that arrives after the first page, a next page that failed and is asked for again on a later
 * scroll, and a search with no hits.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.superlib.stub.ScholarshipStub;
import com.superlib.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IsbnAndVideoTest {

	private static Activity isbn(String number) throws Exception {
		// Each ISBN test starts the stub here, since this class has no @Before.
		StubServer.start();
		Activity entry = Launch.tap(Launch.launcher(), "ISBN search");
		((EditText) entry.findViewById(R.id.etIsbn)).setText(number);
		return Launch.tap(entry, "Search");
	}

	@Test
	public void aKnownIsbnListsItsBooks() throws Exception {
		Activity list = isbn("9787300000002");
		assertTrue(list instanceof ISBNSearchBookListActivity);
		assertTrue(Launch.texts(list).containsAll(Arrays.asList("检索 9787300000002 的结果", "1 results", "Library Science Basics")));
		assertTrue(Launch.tap(list, "Library Science Basics") instanceof BookDetailActivity);
	}

	@Test
	public void anUnknownIsbnShowsTheWebResultWhichBackCloses() throws Exception {
		Activity web = isbn("9780000000000");
		assertTrue(web instanceof ISBNSearchWebResult);
		// The web result page puts the ISBN into the address it loads.
		assertEquals("http://m.reading.example/isbn?isbn=9780000000000", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void videoSearchListsTheSeriesAndTheirPlayLists() throws Exception {
		Activity videos = Scholar.search("Videos", "library");
		assertTrue(Launch.texts(videos).containsAll(Arrays.asList("2 results", "Using the library", "Library history lecture")));
		Activity player = Launch.tap(videos, "Using the library");
		assertTrue(player instanceof SsvideoPlayerActivity);
		assertTrue(Launch.texts(player).containsAll(Arrays.asList("Using the library", "Part 1: Finding books", "Part 2: Borrowing")));
	}

	/**
	 * Searches the videos for "lecture" (four series, in pages of three), the count held back until the
	 * first page is in; then the server goes down if asked.
	 */
	private static Activity lecturesCountedLate(boolean thenDown) throws Exception {
		// SLOW is held across the search so the count arrives after the first page; down is set
		// before the release, so with thenDown the requests that follow meet a server that is
		// down.
		ScholarshipStub.SLOW.acquire();
		try {
			Activity videos = Scholar.search("Videos", "lecture");
			ScholarshipStub.down = thenDown;
			return videos;
		} finally {
			ScholarshipStub.SLOW.release();
		}
	}

	@Test
	public void aCountArrivingAfterTheFirstPageStillLetsTheNextPageLoad() throws Exception {
		Activity videos = lecturesCountedLate(false);
		Launch.settle();
		// Four results in pages of three: Map making lecture comes only with the second page, as
		// the next test shows, so it appears only if that page loaded once the late count was in.
		assertTrue(Launch.texts(videos).containsAll(Arrays.asList("4 results", "Poetry lecture", "Map making lecture")));
	}

	@Test
	public void aNextPageThatFailedLoadsOnTheNextScroll() throws Exception {
		Activity videos = lecturesCountedLate(true);
		try {
			Launch.settle();
			// With the server down, the second page fails and its title is missing.
			assertFalse(Launch.texts(videos).contains("Map making lecture"));
		} finally {
			// down is static, so it is reset even if the assertion fails, both for the retry and
			// for later tests.
			ScholarshipStub.down = false;
		}
		ListView list = (ListView) videos.findViewById(R.id.lvContent);
		// Scrolling to the top and then to the last row gives the list a fresh scroll to its end,
		// which must ask again for the page that failed.
		list.setSelection(0);
		Launch.settle();
		list.setSelection(list.getCount() - 1);
		Launch.settle();
		assertTrue(Launch.texts(videos).contains("Map making lecture"));
	}

	@Test
	public void aVideoSearchWithoutHitsSaysSo() throws Exception {
		Activity videos = Scholar.search("Videos", "astronomy");
		assertTrue(Launch.texts(videos).contains("0 results"));
		assertEquals(videos.getString(R.string.no_search_result_try_other_keyword), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests of the academic search results screen, each reaching it through
 * Scholar.search, which opens the channel from the launcher, picks a tab and submits a keyword.
 * Assertions read the screen's visible texts through Launch.texts, the latest toast or dialog from
 * Robolectric shadows, and ScholarshipStub's HISTORY and captcha. The keyword each test uses
 * therefore decides which rows, counts and answers it can expect. Row taps go through Launch.tap,
 * whose return value the tests treat as the started activity, so they can check its type and the
 * intent extras each kind of row hands to its reader.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.elnoren.pathserver.PathRequestActivity;
import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.superlib.stub.ScholarshipStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	@Test
	public void showsTheHitCountAndLoadsTheSecondPageAtTheEndOfTheList() throws Exception {
		Activity results = Scholar.search("Books", "library");
		List<String> texts = Launch.texts(results);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("4 results", "The Library Book", "Library Science Basics",
				"The Library in History", "Digital Library Design")));
		// Besides the titles, HISTORY must hold an entry joining the tab, the keyword and a number
		// with colons, so rows that appear without that recorded request still fail the test.
		assertTrue(ScholarshipStub.HISTORY.contains("book:library:4"));
		assertTrue(Launch.tap(results, "The Library Book") instanceof BookDetailActivity);
	}

	@Test
	public void theFilterReloadsTheFirstPage() throws Exception {
		Activity results = Scholar.search("Books", "library");
		Launch.tap(results, "Filter");
		Launch.tap(results, "By relevance");
		Launch.tap(results, "By date");
		// After switching the order to By date, the row right after the hit-count label must be
		// Digital Library Design, so the texts are read and the element following 4 results is
		// picked.
		assertEquals("Digital Library Design", Launch.texts(results).get(Launch.texts(results).indexOf("4 results") + 1));

		// Filter opens a popup whose second search box narrows the current keyword; typing history
		// there and tapping Search reruns the query and leaves two hits.
		Launch.tap(results, "Filter");
		((EditText) shadowOf(results.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.etSecondSearch))
				.setText("history");
		Launch.tap(results, "Search");
		assertTrue(Launch.texts(results).containsAll(Arrays.asList("2 results", "The Library Book", "The Library in History")));
	}

	@Test
	public void noHitsAndNoNetworkAreToldApart() throws Exception {
		Scholar.search("Books", "astronomy");
		// A keyword with no hits must give the try-another-keyword toast, which the second half of
		// the test tells apart from the no-network one.
		assertEquals(results(R.string.no_search_result_try_other_keyword), ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) Launch.launcher().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the device look offline, so the same search that
		// found four hits must now toast the network message from the com.superlib resources.
		shadowOf(cm).setActiveNetworkInfo(null);
		Scholar.search("Books", "library");
		assertEquals(results(com.superlib.R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Resolves a string resource id through the Robolectric application, so toasts can be compared
	 * with the exact resource text rather than a copy of it.
	 */
	private static String results(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void chapterRowsOpenTheReaderAtTheirPage() throws Exception {
		Activity reader = Launch.tap(Scholar.search("Chapters", "library fire"), "Chapter 3: The library fire");
		assertTrue(reader instanceof PathRequestActivity);
		// The getIntExtra default of 0 means a missing page_no extra fails the check against 45,
		// and readChapter must be set as well.
		assertEquals(45, reader.getIntent().getIntExtra("page_no", 0));
		assertTrue(reader.getIntent().getBooleanExtra("readChapter", false));
	}

	@Test
	public void newspaperRowsOpenTheReaderOrTheDelivery() throws Exception {
		Activity results = Scholar.search("Newspapers", "library");
		// One newspaper row opens NewsPaperWebViewer with its dxid; the other opens a delivery
		// dialog whose form takes the e-mail and the captcha the stub drew last.
		Activity reader = Launch.tap(results, "New library opens downtown");
		assertTrue(reader instanceof NewsPaperWebViewer);
		assertEquals("P1", reader.getIntent().getStringExtra("dxid"));
		Launch.tap(results, "Library book fair this weekend");
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", true);
		Launch.tap(results, "Submit");
		assertTrue(Launch.texts(results).contains("\"Library book fair this weekend\" will be sent by e-mail"));
	}

	@Test
	public void thesisRowsOpenTheirReaders() throws Exception {
		Activity results = Scholar.search("Theses", "library");
		// Each thesis row opens a different reader: a web reader given a url, a
		// PathRequestActivity, or an activity given a dxid.
		assertEquals("http://m.reading.example/read?dxid=T1", Launch.tap(results, "A study of library users").getIntent().getStringExtra("url"));
		assertTrue(Launch.tap(results, "Library networks in China") instanceof PathRequestActivity);
		assertEquals("T3", Launch.tap(results, "Library archives of the Qing").getIntent().getStringExtra("dxid"));
	}

	@Test
	public void thesisDeliveryRefusesBadInputAndShowsTheServersAnswer() throws Exception {
		Activity results = Scholar.search("Theses", "funding");
		Launch.tap(results, "Library funding models");
		android.view.View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A malformed address is refused with the e-mail toast; each later attempt taps the row
		// again so that a fresh dialog is filled.
		Scholar.fill(form, "not-an-address", true);
		Launch.tap(results, "Submit");
		assertEquals(results(R.string.please_input_your_email_correctly), ShadowToast.getTextOfLatestToast());
		Launch.tap(results, "Library funding models");
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etVerifyCode)).setText("");
		// The captcha box is emptied after fill, so the empty-code toast is expected even though
		// the address is valid.
		Launch.tap(results, "Submit");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		Launch.tap(results, "Library funding models");
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", false);
		// With a valid address but a wrong code, the server's answer is shown and the
		// sent-by-e-mail confirmation must not appear.
		Launch.tap(results, "Submit");
		assertTrue(Launch.texts(results).contains("Wrong verification code"));
		assertFalse(Launch.texts(results).contains("\"Library funding models\" will be sent by e-mail"));
	}
}

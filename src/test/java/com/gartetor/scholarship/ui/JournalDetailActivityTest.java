/*
 * Opens journal articles through the channel search and checks the detail page and where its Read
 * button goes. Read can open a PDF viewer given the read URL, a titled web page, or a loading
 * screen that hands page images to the reader. The tests also cover that loading screen's
 * failures, the e-mail delivery dialog, and the favourite and share controls.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.util.ConstantModule;
import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.gartetor.ui.TitledWebViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JournalDetailActivityTest {

	/**
	 * Searches the Journals tab for the keyword and taps the result with this title.
	 */
	private static Activity article(String keyword, String title) throws Exception {
		return Launch.tap(Scholar.search("Journals", keyword), title);
	}

	@Test
	public void showsTheArticleLoadedFromItsDetailAndReadsItAsAPdfOrAWebPage() throws Exception {
		Activity detail = article("reading habits", "Reading habits of students");
		assertTrue(Launch.texts(detail).containsAll(Arrays.asList("Library Journal", "Reading habits of students", "作者：Liu Yang",
				"刊名：Library Journal", "期号：1", "页码：12-18", "A survey of how students read.", "Read")));
		// This article offers no delivery entry.
		assertTrue(!Launch.texts(detail).contains(detail.getString(R.string.transfer_message)));
		Activity pdf = Launch.tap(detail, "Read");
		assertTrue(pdf instanceof ReadOnlinePdf);
		// The PDF viewer receives the read address, keyed by the article's dxid, as its url extra.
		assertEquals("http://m.reading.example/read?dxid=A1", pdf.getIntent().getStringExtra("url"));

		Activity web = Launch.tap(article("retrieval", "Information retrieval today"), "Read");
		assertTrue(web instanceof TitledWebViewer);
		assertTrue(Launch.texts(web).contains("Information retrieval today"));
	}

	@Test
	public void pageImagesPutTheArticleOnTheShelfAndAskTheReaderToOpenIt() throws Exception {
		// For this article Read goes through LoadingJournalActivity, which starts the reader with
		// ConstantModule.ReaderExAction.
		Activity loading = Launch.tap(article("open access", "Open access and libraries"), "Read");
		assertTrue(loading instanceof LoadingJournalActivity);
		Intent reader = shadowOf(loading).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, reader.getAction());
		// The reader intent carries the start page and the list of page numbers, and the loading
		// screen sets RESULT_OK.
		assertEquals(19, reader.getIntExtra("startPage", 0));
		assertEquals(7, ((java.util.List<?>) reader.getSerializableExtra("pageNums")).size());
		assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
	}

	@Test
	public void pageImagesThatCannotBeFetchedOrParsedCloseWithTheirMessage() throws Exception {
		// A thesis whose pages cannot be fetched, then an article whose page type cannot be
		// parsed: each loading screen shows its toast and finishes.
		Activity loading = Launch.tap(Scholar.search("Theses", "archives"), "Library archives of the Qing");
		assertEquals("获取文件失败", ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
		loading = Launch.tap(article("space design", "Library space design"), "Read");
		assertEquals("解析页码失败，暂不支持该页类型", ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void deliveryRefusesBadInputThenAsksTheServer() throws Exception {
		Activity detail = article("retrieval", "Information retrieval today");
		String delivery = detail.getString(R.string.transfer_message);
		// Three rounds on the same detail: a bad email, an empty code box, then a complete form;
		// the delivery entry is tapped again before each round, and each round fills the latest
		// dialog.
		Launch.tap(detail, delivery);
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "nobody", true);
		Launch.tap(detail, "Submit");
		assertEquals(detail.getString(R.string.please_input_your_email_correctly), ShadowToast.getTextOfLatestToast());
		Launch.tap(detail, delivery);
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", false);
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etVerifyCode)).setText("");
		Launch.tap(detail, "Submit");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		Launch.tap(detail, delivery);
		Scholar.fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reader@school.example", true);
		Launch.tap(detail, "Submit");
		assertTrue(Launch.texts(detail).contains("\"Information retrieval today\" will be sent by e-mail"));
	}

	@Test
	public void favouriteTogglesAndShareShowsTheMenu() throws Exception {
		Activity detail = article("reading habits", "Reading habits of students");
		Launch.tap(detail, "Favourite");
		assertEquals(detail.getString(R.string.message_add_to_favorite), ShadowToast.getTextOfLatestToast());
		// The second tap undoes the first.
		Launch.tap(detail, "Favourite");
		assertEquals(detail.getString(R.string.message_remove_from_favorite), ShadowToast.getTextOfLatestToast());
		Launch.tap(detail, "Share");
		// Once open, the share menu shows the wx_friend entry.
		assertTrue(Launch.texts(detail).contains(detail.getString(R.string.wx_friend)));
	}
}

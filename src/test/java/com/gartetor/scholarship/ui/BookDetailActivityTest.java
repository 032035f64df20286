/*
 * Covers the scholarship book detail reached from the resource channel's hot list: what it shows,
 * opening the reader, leaving before its data arrives, and the page-range document delivery form
 * with its input checks.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.widget.EditText;

import com.elnoren.pathserver.PathRequestActivity;
import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.superlib.stub.ScholarshipStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	@Test
	public void showsTheBookAndReadsIt() throws Exception {
		Activity detail = Launch.tap(Scholar.channel(), "The Library Book");
		assertTrue(Launch.texts(detail).containsAll(Arrays.asList("The Library Book", "作者：Susan Orlean", "出版社：Simon & Schuster",
				"ISBN：9781476740188", "页数：336", "The story of the Los Angeles library fire.")));
		Activity reader = Launch.tap(detail, "Read");
		assertTrue(reader instanceof PathRequestActivity);
		assertTrue(Launch.texts(reader).contains("阅读器: 11001 第0页"));
	}

	@Test
	public void leavingBeforeTheDetailArrivesCrashesNothing() throws Exception {
		Activity channel = Scholar.channel();
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception escaping a thread, background ones included, is collected here instead of
		// ending the run; the CopyOnWriteArrayList takes adds from those threads.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Holding ScholarshipStub.SLOW keeps the detail response back while the detail screen
			// is destroyed; releasing it and settling lets the late response arrive after the
			// destroy.
			ScholarshipStub.SLOW.acquire();
			try {
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(Launch.tap(channel, "The Library Book"));
			} finally {
				ScholarshipStub.SLOW.release();
			}
			Launch.settle();
		} finally {
			// The earlier handler is put back even on failure, since the default handler is
			// process-wide.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Arrays.asList(), crashes);
	}

	/**
	 * rightCode is three-way: true or false goes to Scholar.fill as given, while null passes false
	 * and then empties the verification code box.
	 */
	private static void submit(Activity transfer, String email, String start, String end, Boolean rightCode) throws Exception {
		((EditText) transfer.findViewById(R.id.etEmail)).setText(email);
		((EditText) transfer.findViewById(R.id.startPage).findViewById(R.id.editInfo)).setText(start);
		((EditText) transfer.findViewById(R.id.endPage).findViewById(R.id.editInfo)).setText(end);
		Scholar.fill(transfer.getWindow().getDecorView(), null, rightCode != null && rightCode);
		if (rightCode == null) {
			((EditText) transfer.findViewById(R.id.etVerifyCode)).setText("");
		}
		Launch.tap(transfer, "Submit");
	}

	@Test
	public void pageRangeDeliveryRefusesEachBadInputThenAsksTheServer() throws Exception {
		Activity transfer = Launch.tap(Launch.tap(Scholar.channel(), "The Library Book"), "Document delivery");
		assertTrue(transfer instanceof BookDocumentTransfer);
		// Each row is email, start page, end page and expected toast: a bad email, an empty start
		// page, 1 to 51 (51 pages), and 300 to 340, beyond the 336 pages the detail lists.
		String[][] refused = { { "nobody", "1", "10", transfer.getString(R.string.please_input_your_email_correctly) },
				{ "reader@school.example", "", "10", "请输入起始页和结束页" }, { "reader@school.example", "1", "51", "传递页数不能大于50" },
				{ "reader@school.example", "300", "340", "页码无效，本书共有336页" } };
		for (String[] input : refused) {
			submit(transfer, input[0], input[1], input[2], true);
			assertEquals(input[3], ShadowToast.getTextOfLatestToast());
		}
		// The empty code box case.
		submit(transfer, "reader@school.example", "1", "10", null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code is reported in a dialog, which OK closes before the next attempt.
		submit(transfer, "reader@school.example", "1", "10", false);
		assertTrue(Launch.texts(transfer).contains("Wrong verification code"));
		Launch.tap(transfer, "OK");
		// Pages 1 to 50 are accepted, just under the 51-page range refused above.
		submit(transfer, "reader@school.example", "1", "50", true);
		assertTrue(Launch.texts(transfer).contains("Pages 1-50 of \"The Library Book\" will be sent by e-mail"));
	}
}

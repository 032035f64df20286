/*
 * Opens the EPUB Library category screen through the store and checks that its categories list and
 * open, that search reaches a result screen, and that a failed load or a missing network is told
 * by a toast. One test checks that the list stays in step when a layout pass falls between
 * arriving answers. That test drives the main looper by hand through untilHolds instead of
 * settling everything at once.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gartetor.Launch;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreCategoryActivityTest {
	private Activity categories;

	@Before
	public void openFromTheStore() throws Exception {
		StubServer.start();
		categories = Launch.tap(Launch.tap(Launch.launcher(), "Book store"), "EPUB Library");
	}

	@Test
	public void listsTheLibraryCategoriesAndOpensOne() throws Exception {
		assertTrue(Launch.texts(categories).containsAll(Arrays.asList("EPUB Library", "Computing", "Fiction", "History")));

		Activity history = Launch.tap(categories, "History");
		assertTrue(history instanceof BookCateDetailInfoActivity);
		assertTrue(Launch.texts(history).containsAll(Arrays.asList("History", "A Short History of Paper",
				"Libraries of the Silk Road")));
	}

	@Test
	public void searchTakesAKeywordAndShowsWhatTheLibraryFound() throws Exception {
		Activity box = Launch.tap(categories, "Search");
		((EditText) box.findViewById(R.id.etKeyword)).setText("river");
		Activity results = Launch.tap(box, "Search");

		assertTrue(results instanceof SearchOpdsResultActivity);
		assertTrue(Launch.texts(results).containsAll(Arrays.asList("EPUB Library", "River Town")));
	}

	/** Lets the main thread handle the library's answers one by one until the list holds so many categories. */
	private static void untilHolds(ListView list, int count) throws InterruptedException {
		// When the main looper has nothing queued, this sleeps 10 ms and checks again; otherwise
		// it runs exactly one task. That lets the test stop between two arriving answers. The loop
		// has no time limit, so a count that is never reached keeps it waiting.
		while (list.getAdapter().getCount() < count) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	@Test
	public void aLayoutPassWhileCategoriesArriveKeepsTheListInStep() throws Exception {
		// This second category screen is only created, not set up, so the list is measured and
		// laid out only where the test does so below.
		ListView list = (ListView) Robolectric.buildActivity(BookStoreCategoryActivity.class, categories.getIntent())
				.create().get().findViewById(R.id.categoryListView);
		untilHolds(list, 1);
		// The list is measured and laid out at 480 by 800 once one category is in. After the
		// second category arrives, it is laid out again one step lower. After settling, the count
		// must reach all 3 categories.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		untilHolds(list, 2);
		list.layout(0, 10, 480, 810);
		Launch.settle();
		assertEquals(3, list.getCount());
	}

	@Test
	public void noCategoriesOrNoNetworkIsToldToTheUser() throws Exception {
		// This library's catalogue URL is one the screen's load is expected to fail on, so the
		// failure is reported by the toast checked below.
		OpdsLibraryInfo broken = new OpdsLibraryInfo("Broken", "", "http://opds.example/opds/none.xml", "x", null);
		Robolectric.buildActivity(BookStoreCategoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreCategoryActivity.class).putExtra("lib", broken)).setup();
		Launch.settle();
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) categories.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a category opens nothing (tap returns null), and the
		// no_network string is toasted instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(Launch.tap(categories, "Fiction"));
		assertEquals(categories.getString(com.gartetor.core.R.string.no_network), ShadowToast.getTextOfLatestToast());
	}
}

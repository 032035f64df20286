/*
 * Drives the book list of a category screen and of a search-result screen, checking paging to the
 * end, opening a book, covers on recycled rows, and the empty and failed states. Each test builds
 * its screen through Robolectric with the extras the screen reads, then calls Launch.settle()
 * before asserting.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.gartetor.Launch;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest {
	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Builds a category screen for the given category name with bookType 1 and settles it before
	 * returning it.
	 */
	private static Activity category(String name) throws Exception {
		Activity screen = Robolectric.buildActivity(BookCateDetailInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookCateDetailInfoActivity.class).putExtra("cataName", name)
						.putExtra("bookType", 1)).setup().get();
		Launch.settle();
		return screen;
	}

	/**
	 * Scrolls by the list's height times its item count, which is far enough to pass the last row
	 * whatever the row height. Returns the number of book rows: the adapter count minus the footer
	 * views.
	 */
	private static int scrollToTheEnd(ListView list) throws Exception {
		list.scrollListBy(list.getHeight() * list.getCount());
		Launch.settle();
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void loadsPageByPageToTheLastAndOpensABook() throws Exception {
		Activity fiction = category("Fiction");
		ListView list = (ListView) fiction.findViewById(R.id.lvBooks);
		assertEquals(5, scrollToTheEnd(list));
		// A second scroll to the end must still give 5. Once the last page is in, scrolling again
		// must neither load more rows nor repeat any.
		assertEquals(5, scrollToTheEnd(list));

		Activity detail = Launch.tap(fiction, "Paper Lanterns");
		assertEquals("Paper Lanterns", ((BookInfo) detail.getIntent().getParcelableExtra("bookInfo")).getTitle());
		assertTrue(Launch.texts(detail).contains("Author: Mei Chen"));
	}

	@Test
	public void aReusedRowKeepsItsOwnBooksCover() throws Exception {
		Activity fiction = category("Fiction");
		ListView list = (ListView) fiction.findViewById(R.id.lvBooks);
		BookInfo first = (BookInfo) list.getAdapter().getItem(0);
		// Deletes the first book's cached cover file, found by the id Md5Util.buildSsidByUrl makes
		// from its cover URL, so row 0's cover cannot come from that cached file.
		new File(ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(first.getBookCover())))).delete();
		// Row 0's view is passed back as convertView for position 1, as ListView does when it
		// recycles a row. The cover load still pending for the first book must not later replace
		// the second book's cover in this row.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		Drawable second = ((ImageView) row.findViewById(R.id.ivCover)).getDrawable();
		Launch.settle();
		assertSame(second, ((ImageView) row.findViewById(R.id.ivCover)).getDrawable());
	}

	@Test
	public void anEmptyListAndAFailedLoadSaySo() throws Exception {
		assertTrue(Launch.texts(category("Poetry")).contains("No books found"));

		Activity broken = Robolectric.buildActivity(SearchOpdsResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchOpdsResultActivity.class)
						.putExtra("searchPath", "http://bookstore.example/apis/store/nothing.jspx").putExtra("title", "?"))
				.setup().get();
		Launch.settle();
		assertEquals("The books could not be loaded", ((TextView) broken.findViewById(R.id.tvEmpty)).getText().toString());
	}
}

/*
 * Opens the Open Library site screen through the store before each test and walks its catalogue: a
 * category, the members' part behind a sign-in dialog and search. It also covers a library without
 * search, adding books to the shelf, downloads after signing out, and a book whose file cannot be
 * found. BookstoreStub.SENT_TO maps each downloaded title to the user name its request carried, or
 * to null; the sign-out tests read it.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.gartetor.Launch;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.superlib.stub.BookstoreStub;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpdsSiteActivityTest {
	private Activity site;

	@Before
	public void openFromTheStore() throws Exception {
		StubServer.start();
		site = Launch.tap(Launch.tap(Launch.launcher(), "Book store"), "Open Library");
	}

	/**
	 * Catalogue pages are stacked as children of the content container, so the last child holds
	 * the list shown now.
	 */
	private ListView currentList() {
		ViewGroup pages = (ViewGroup) site.findViewById(R.id.subscriptionContentConter);
		return (ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lvContent);
	}

	private void signIn(String user, String password) throws Exception {
		// The sign-in fields belong to the latest dialog's window, not to the activity layout, so
		// they are looked up on its decor view.
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.myedit1)).setText(user);
		((EditText) dialog.findViewById(R.id.myedit2)).setText(password);
		Launch.tap(site, "Yes");
	}

	@Test
	public void browsesACategoryPageByPageAndOpensABook() throws Exception {
		Launch.tap(site, "Fiction");
		ListView books = currentList();
		assertEquals(5, books.getAdapter().getCount() - books.getFooterViewsCount());

		Activity detail = Launch.tap(site, "The Ninth Pavilion");
		assertTrue(detail instanceof OpdsBookDetailActivity);
		assertTrue(Launch.texts(detail).contains("Author: Sun Hao"));
	}

	@Test
	public void theMembersPartAsksForASignInAndRefusesAWrongOne() throws Exception {
		Launch.tap(site, "Members' books");
		// Empty credentials must not open the members' part, so its handbook stays hidden.
		signIn("", "");
		assertFalse(Launch.texts(site).contains("Members' Handbook"));

		Launch.tap(site, "Members' books");
		signIn("reader", "wrong");
		// A wrong password leaves the sign-in dialog showing, and the correct one is then entered
		// in the same dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		signIn("reader", "secret");
		assertTrue(Launch.texts(site).contains("Members' Handbook"));
	}

	@Test
	public void searchShowsWhatTheLibraryFound() throws Exception {
		Activity box = Launch.tap(site, "Search");
		((EditText) box.findViewById(R.id.etKeyword)).setText("paper");
		Launch.tap(box, "Search");
		// The search box is a separate activity. Launch.returnResult hands its result back, and
		// the results appear on the site screen itself.
		Launch.returnResult(box);

		assertTrue(Launch.texts(site).containsAll(Arrays.asList("搜索结果", "A Short History of Paper", "Paper Lanterns")));
	}

	@Test
	public void aLibraryWithoutSearchSaysSo() throws Exception {
		OpdsLibraryInfo plain = new OpdsLibraryInfo("Plain", "", "http://opds.example/opds/categories.xml", "plain", null);
		// The plain library is stored before a site screen opens on it. Its catalogue offers no
		// search, so Search only toasts.
		new SqliteLibraryDao(site).update(plain);
		Activity plainSite = Robolectric.buildActivity(OpdsSiteActivity.class,
				new Intent(site, OpdsSiteActivity.class).putExtra("library", plain)).setup().get();
		Launch.settle();
		Launch.tap(plainSite, "Search");
		assertEquals("当前书源未提供搜索功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addFromTheListDownloadsTheBookOntoTheShelf() throws Exception {
		Launch.tap(site, "Fiction");
		Activity confirm = Launch.tap(site, "Add");
		Launch.tap(confirm, "是");

		List<Book> shelf = RoboGuice.getInjector(site).getInstance(IShelfDao.class).getAll(SqliteShelfDao.BOOK_INFO_MAPPER);
		// Exactly one book must be on the shelf, marked completed, with its file at
		// books/<ssid>/<ssid>.epub.
		assertEquals(1, shelf.size());
		Book book = shelf.get(0);
		assertEquals(1, book.completed);
		assertTrue(new File(ConstantModule.homeFolder, "books/" + book.ssid + "/" + book.ssid + ".epub").isFile());
		Activity bookshelf = Launch.tap(site, "Bookshelf");
		assertTrue(Launch.texts(bookshelf).contains(book.title));
	}

	/** Downloads the members' book signed in, signs out of the library and opens it again on Fiction. */
	private void downloadSignedInThenSignOut() throws Exception {
		Launch.tap(site, "Members' books");
		signIn("reader", "secret");
		Launch.tap(Launch.tap(site, "Add"), "是");
		assertEquals("reader", BookstoreStub.SENT_TO.get("Members' Handbook"));
		Launch.tap(site, "OK");
		// Back leaves the members' page. Sign out then finishes the site screen, and
		// openFromTheStore replaces site with a newly opened one, so later taps go to the new
		// screen.
		site.onBackPressed();
		Launch.settle();
		Launch.tap(site, "Sign out");
		assertTrue(site.isFinishing());
		openFromTheStore();
		Launch.tap(site, "Fiction");
	}

	@Test
	public void afterSigningOutTheNextDownloadCarriesNoSignIn() throws Exception {
		downloadSignedInThenSignOut();
		Launch.tap(Launch.tap(site, "Add"), "是");
		// containsKey shows the request was made, and the null value shows it carried no sign-in.
		assertTrue(BookstoreStub.SENT_TO.containsKey("River Town"));
		assertNull(BookstoreStub.SENT_TO.get("River Town"));
	}

	@Test
	public void aBookOpenedAfterSigningOutDownloadsWithNoSignIn() throws Exception {
		downloadSignedInThenSignOut();
		Activity detail = Launch.tap(site, "The Ninth Pavilion");
		Launch.tap(Launch.tap(detail, "Download"), "是");
		assertTrue(BookstoreStub.SENT_TO.containsKey("The Ninth Pavilion"));
		assertNull(BookstoreStub.SENT_TO.get("The Ninth Pavilion"));
	}

	@Test
	public void aBookWhoseFileCannotBeFoundIsNotAdded() throws Exception {
		Launch.tap(site, "Computing");
		ListView books = currentList();
		// The Add button of the third laid-out row is clicked directly; its book's file cannot be
		// found, so adding must end with downloading_error.
		books.getChildAt(2).findViewById(R.id.btnAdd).performClick();
		Launch.settle();
		assertEquals(site.getString(R.string.downloading_error), ShadowToast.getTextOfLatestToast());
	}
}

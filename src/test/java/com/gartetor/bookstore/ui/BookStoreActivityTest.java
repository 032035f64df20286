/*
 * Opens the book store from the launcher before each test, with the server started. The tests
 * check what the store shows, where its books, series, More link and library entries lead, and
 * that Upload first sends a guest to sign in. Launch.tap returns the activity a tap opened, which
 * the tests then inspect.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.Launch;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.school.LoginActivity;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {
	private Activity store;

	@Before
	public void openFromTheLauncher() throws Exception {
		StubServer.start();
		store = Launch.tap(Launch.launcher(), "Book store");
	}

	@Test
	public void showsRecommendedBooksHotListsAndLibrariesThenDropsTheWait() {
		List<String> texts = Launch.texts(store);
		// Passing the texts as the message shows everything on screen when an expected text is
		// missing.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The World of Books", "Most read", "New arrivals",
				"Learning Java", "Open Library", "EPUB Library")));
		// The wait indicator must be GONE, not merely INVISIBLE, once the content is shown.
		assertEquals(View.GONE, store.findViewById(R.id.pbContentWait).getVisibility());
	}

	@Test
	public void booksSeriesMoreAndLibrariesOpenTheirScreens() throws Exception {
		Activity detail = Launch.tap(store, "Learning Java");
		assertTrue(detail instanceof OpdsBookDetailActivity);
		assertTrue(Launch.texts(detail).contains("Learning Java"));

		Activity more = Launch.tap(store, "More");
		// More and the series entry are told apart by the searchPath extra they pass, compared
		// with the BookWebInterfaces constants.
		assertEquals(BookWebInterfaces.BOOK_STORE_HOT_MORE, more.getIntent().getStringExtra("searchPath"));
		assertTrue(Launch.texts(more).containsAll(Arrays.asList("Most read", "The Silent Library", "A Short History of Paper")));

		Activity series = Launch.tap(store, "The World of Books");
		assertEquals(BookWebInterfaces.SERIES_BOOK_URL, series.getIntent().getStringExtra("searchPath"));
		assertTrue(Launch.texts(series).containsAll(Arrays.asList("Printing and the Book", "Libraries of the Silk Road")));

		assertTrue(Launch.tap(store, "EPUB Library") instanceof BookStoreCategoryActivity);
		assertTrue(Launch.tap(store, "Open Library") instanceof OpdsSiteActivity);
	}

	@Test
	public void uploadAsksTheGuestToSignInFirst() throws Exception {
		Activity signIn = Launch.tap(store, "Upload");
		assertTrue(signIn instanceof LoginActivity);
		((EditText) signIn.findViewById(com.superlib.R.id.etName)).setText("alice");
		Launch.tap(signIn, "Sign in");

		// After signing in, the upload button is clicked directly and the next started intent is
		// read from the store's shadow. The target is therefore checked by class name and by its
		// uploadType extra, without opening it.
		store.findViewById(R.id.btnUpload).performClick();
		Intent upload = shadowOf(store).getNextStartedActivity();
		assertEquals("com.gartetor.cloud.upload.UploadActivity", upload.getComponent().getClassName());
		assertEquals(UploadFileInfo.bookType, upload.getIntExtra("uploadType", -1));
	}
}

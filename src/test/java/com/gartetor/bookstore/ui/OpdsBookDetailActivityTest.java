/*
 * Checks the book detail screen: the fields it shows, downloading the book and its cover onto the
 * shelf through the confirm dialog, and declining it. It also covers reading a book already on the
 * shelf, a book with no download path or a failing one, and the share menu. The shelf is read
 * through IShelfDao from the RoboGuice injector, and files are checked under
 * ConstantModule.homeFolder at books/9, named by the book's ssid.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.gartetor.Launch;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.weibo.WeiboShareActivity;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpdsBookDetailActivityTest {
	/**
	 * Relative path of the book with ssid 9; every check resolves it against
	 * ConstantModule.homeFolder.
	 */
	private static final File BOOK = new File("books/9/9.epub");

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private static Activity fromTheStore() throws Exception {
		return Launch.tap(Launch.tap(Launch.launcher(), "Book store"), "Learning Java");
	}

	/**
	 * Fetches IShelfDao from the application's RoboGuice injector on each call.
	 */
	private static IShelfDao shelf() {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
	}

	@Test
	public void showsTheBookAndDownloadsItAndItsCoverOntoTheShelf() throws Exception {
		Activity detail = fromTheStore();
		assertTrue(Launch.texts(detail).containsAll(Arrays.asList("Learning Java", "Author: Tom Brook", "Published: 2019-01",
				"ISBN: 9787000000097", "Pages:520", "Publisher: Tech Books")));

		Launch.tap(Launch.tap(detail, "Download"), "是");
		assertTrue(new File(ConstantModule.homeFolder, BOOK.getPath()).isFile());
		assertTrue(new File(ConstantModule.homeFolder, "books/9/Cover.jpg").isFile());
		// completed is 1 once the download has finished, and only then is the Read button expected
		// to be visible.
		assertEquals(1, shelf().get("9", SqliteShelfDao.BOOK_INFO_MAPPER).completed);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRead).getVisibility());
	}

	@Test
	public void answeringNoToTheDownloadQuestionDownloadsNothing() throws Exception {
		Launch.tap(Launch.tap(fromTheStore(), "Download"), "否");
		assertFalse(new File(ConstantModule.homeFolder, BOOK.getPath()).exists());
		// A shelf entry for ssid 9 exists even after declining, but its completed flag stays 0.
		assertEquals(0, shelf().get("9", SqliteShelfDao.BOOK_INFO_MAPPER).completed);
	}

	@Test
	public void aBookOnTheShelfReadsAtOnceInTheReaderWithTheUser() throws Exception {
		// The login is saved, the shelf entry is marked completed and an empty file is placed at
		// the book's path before the screen opens. The screen must then offer Read at once,
		// without any download.
		SaveLoginInfo.save(RuntimeEnvironment.getApplication(), "alice");
		Book book = new Book();
		book.ssid = "9";
		book.title = "Learning Java";
		book.bookType = 1;
		shelf().insert(book);
		shelf().updateCompletedFlag("9");
		File file = new File(ConstantModule.homeFolder, BOOK.getPath());
		file.getParentFile().mkdirs();
		file.createNewFile();

		Activity detail = fromTheStore();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRead).getVisibility());
		detail.findViewById(R.id.btnRead).performClick();
		Intent read = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, read.getAction());
		assertEquals(Uri.fromFile(file), read.getData());
		assertEquals("application/epub+zip", read.getType());
		// The reader receives the saved login name with a 0_ prefix.
		assertEquals("0_alice", read.getStringExtra("extra_user_name"));
	}

	@Test
	public void aBookWithoutAPathCannotBeDownloadedAndAnUnknownOneSaysSo() throws Exception {
		BookInfo book = new BookInfo();
		book.setTitle("No file");
		Activity detail = Robolectric.buildActivity(OpdsBookDetailActivity.class,
				new Intent().putExtra("bookInfo", book)).setup().get();
		// Without a book path, Download is INVISIBLE. The same BookInfo is then given a path the
		// download fails on, and the tap must toast downloading_error.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnDownload).getVisibility());

		book.setBookPath("http://opds.example/opds/download?id=12");
		detail = Robolectric.buildActivity(OpdsBookDetailActivity.class, new Intent().putExtra("bookInfo", book)).setup().get();
		Launch.tap(detail, "Download");
		assertEquals(detail.getString(R.string.downloading_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheMenuWithTheBook() throws Exception {
		Activity detail = fromTheStore();
		Launch.tap(detail, "Share");
		// The share menu is a PopupWindow, found as the application's latest one. Its Sina Weibo
		// entry is then tapped through the detail screen.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		Activity post = Launch.tap(detail, "Sina Weibo");
		assertTrue(post instanceof WeiboShareActivity);
		ShareBean bean = (ShareBean) post.getIntent().getSerializableExtra("shareBean");
		assertEquals("Learning Java", bean.getSubject());
		// The shared content carries the author as well as the title in the subject.
		assertTrue(bean.getContent().contains("Tom Brook"));
	}
}

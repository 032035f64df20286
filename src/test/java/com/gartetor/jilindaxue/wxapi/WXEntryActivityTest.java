/*
 * Hands WXEntryActivity the intent that opening a shared WeChat message would bring, with the
 * share parameters in the ext-info query. It then follows the screens that entry starts for each
 * shareMediaType: 2 leads to a journal article, 0 to a book, 1 to an RSS article, and an unknown
 * value to a failure toast.
 */
package com.gartetor.jilindaxue.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.share.document.ShareBean;
import com.gartetor.Launch;
import com.gartetor.jilindaxue.R;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.superlib.stub.StubServer;

import android.webkit.WebView;

import com.gartetor.ui.rss.RssChannelContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** The screen WeChat's entry leads to when the user opens a message shared with these parameters. */
	private static Activity open(String shared) throws Exception {
		// Started here because the class has no @Before and every test goes through open().
		StubServer.start();
		// The shared parameters travel as a query string, prefixed with ?, in the ext-info extra.
		Intent fromWeChat = new Intent().putExtra("_wxobject_title", "shared").putExtra("_wxappextendobject_extInfo", "?" + shared);
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		// The entry must finish itself once it has handed off; open() returns the screen it
		// started next.
		assertTrue(entry.isFinishing());
		return Launch.next(entry);
	}

	@Test
	public void aSharedJournalArticleOrBookOpensItsDetail() throws Exception {
		Activity wx = open("shareMediaType=2&dxNumber=A1&d=x&languageType=0&source=");
		// For a journal, the screen open() returns starts the detail in turn, hence a second
		// next().
		Activity journal = Launch.next(wx);
		assertTrue(journal instanceof JournalDetailActivity);
		assertTrue(Launch.texts(journal).contains("Reading habits of students"));
		Launch.tap(journal, "Share");
		ShareBean shared = (ShareBean) Launch.tap(journal, "Sina Weibo").getIntent().getSerializableExtra("shareBean");
		assertEquals("Reading habits of students", shared.getSubject());
		assertTrue(shared.getContent().contains("Liu Yang"));
		// The share URL carries d followed by the hex hash of the dxNumber rather than the d=x
		// sent in: "A1".hashCode() is 65·31 + 49 = 2064, so the URL holds &d=d810&.
		assertTrue(shared.getUrl().contains("&d=d" + Integer.toHexString("A1".hashCode()) + "&"));

		// A book also takes two hops, through a loading screen.
		Activity loading = Launch.next(open("shareMediaType=0&dxNumber=B2&d=x&languageType=0&source="));
		Activity book = Launch.next(loading);
		assertTrue(book instanceof BookDetailActivity);
		assertTrue(Launch.texts(book).contains("Library Science Basics"));
	}

	@Test
	public void aSharedRssArticleOpensTheArticle() throws Exception {
		Activity article = Launch.next(open("shareMediaType=1&siteID=world&cataId=news&id=w1&source=World news"));
		assertTrue(article instanceof RssChannelContentActivity);
		WebView page = (WebView) article.findViewById(com.superlib.R.id.rss_read_txt);
		// The article body reaches the WebView as data with a base URL, which the Robolectric
		// shadow records.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Rivers rise in the north"));
	}

	@Test
	public void anUnknownShareTypeToastsLoadingFailed() throws Exception {
		Activity wx = open("shareMediaType=7&source=");
		// An unknown type leaves the intermediate screen showing the loading_failed toast and
		// finishing.
		assertEquals(wx.getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}
}

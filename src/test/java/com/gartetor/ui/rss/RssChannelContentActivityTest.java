/*
 * Robolectric tests of the RSS channel screen: its article list, its article pager and the
 * NewRssArticleFragment page shown in a WebView. Pages talk to the app through the androidjsbridge
 * JavaScript interface, so post() calls its postNotification by reflection as a page script would,
 * and the app answers by loading javascript:jsBridge.trigger URLs, read back from the WebView
 * shadow. openArticle() taps a row and returns the pager's fragment for that position.
 * addChannelFromItsFirstArticle() and post(WebView, ...) are public and are used by the web app
 * and content centre tests.
 */
package com.gartetor.ui.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.share.document.ShareBean;
import com.gartetor.Launch;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.ui.WebAppWebViewer;
import com.gartetor.weibo.WeiboShareActivity;
import com.superlib.R;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssChannelContentActivityTest {
	/**
	 * The subscription notice a page sends for World news, in the bridge's JSON form: site id,
	 * name, logo path, subscription type and category.
	 */
	private static final String ADD_WORLD = "{\"siteUUID\":\"world\",\"siteName\":\"World news\","
			+ "\"siteLogoURL\":\"icons/world.png\",\"scribeType\":1,\"cataid\":\"news\"}";
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** The World news channel as the content centre opens it (its first row, in the News category). */
	private static Intent worldNews() {
		// Mirrors what the content centre passes for its first News row; from, position and cataId
		// come back in the result once the channel is added.
		RssChannelInfo world = new RssChannelInfo();
		world.setUuid("world");
		world.setChannel("World news");
		world.setResourceType(1);
		return new Intent(RuntimeEnvironment.getApplication(), RssChannelContentActivity.class)
				.putExtra("channelInfo", world).putExtra("from", "contentCenter").putExtra("position", 0)
				.putExtra("cataId", "news");
	}

	/** Taps the article at position in the channel's list; the article page it shows, loaded. */
	static NewRssArticleFragment openArticle(Activity channel, int position) throws Exception {
		ListView list = (ListView) channel.findViewById(R.id.lvArticles);
		// The row click switches the screen to the pager; instantiateItem for the same position
		// returns the fragment the pager shows there.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Launch.settle();
		ViewPager pager = (ViewPager) channel.findViewById(R.id.vpArticles);
		assertEquals(View.VISIBLE, pager.getVisibility());
		return (NewRssArticleFragment) pager.getAdapter().instantiateItem(pager, position);
	}

	static ShadowWebView page(Fragment article) {
		return shadowOf((WebView) article.getView().findViewById(R.id.rss_read_txt));
	}

	/** What a page sends the app through androidjsbridge. */
	public static void post(WebView page, String name, String json) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("androidjsbridge");
		Method post = bridge.getClass().getMethod("postNotification", String.class, String.class);
		// The interface object's class need not be public, so the method is looked up on its
		// runtime class and made accessible before it is invoked with the notification name and
		// its JSON.
		post.setAccessible(true);
		post.invoke(bridge, name, json);
	}

	static void post(Fragment article, String name, String json) throws Exception {
		post((WebView) article.getView().findViewById(R.id.rss_read_txt), name, json);
		// This overload also settles, so work the notification starts has finished when it
		// returns.
		Launch.settle();
	}

	/** Opens the channel, its first article, and there adds the channel through the page: the channel screen. */
	public static Activity addChannelFromItsFirstArticle(Intent intent) throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, intent).setup().get();
		Launch.settle();
		post(openArticle(channel, 0), NewRssArticleFragment.CLIENT_ADD_SUBSCRIPTION, ADD_WORLD);
		// The first back leaves the article for the list and the second finishes the channel,
		// setting the result the content centre test feeds back.
		channel.onBackPressed();
		channel.onBackPressed();
		return channel;
	}

	@Test
	public void listsTheChannelsArticlesAndAnArticleAddsItsChannel() throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, worldNews()).setup().get();
		Launch.settle();
		ListView list = (ListView) channel.findViewById(R.id.lvArticles);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are the titles themselves, so they are cast and compared as
			// strings.
			titles.add((String) list.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("Rivers rise in the north", "New bridge opens", "Withdrawn story"), titles);

		NewRssArticleFragment article = openArticle(channel, 0);
		post(article, NewRssArticleFragment.CLIENT_ADD_SUBSCRIPTION, ADD_WORLD);
		// After the notice, the channel is stored for guest at school 0 and the page is told
		// status 1 for world.
		assertTrue(SqliteCollectionsDao.getInstance(context).exist("world", 0, "guest"));
		assertEquals("javascript:jsBridge.trigger('CLIENT_SUBSCRIPTION_STATUS', {'siteUUID':'world','status':'1'})",
				page(article).getLastLoadedUrl());

		// Back from an article shows the list again; only the second back finishes, with isAdded
		// and the original position in the result.
		channel.onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());
		channel.onBackPressed();
		assertTrue(channel.isFinishing());
		Intent result = shadowOf(channel).getResultIntent();
		assertTrue(result.getBooleanExtra("isAdded", false));
		assertEquals(0, result.getIntExtra("position", -1));
	}

	@Test
	public void anArticleShowsItsPageCachesItsImagesAndKeepsFontAndFavourite() throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, worldNews()).setup().get();
		Launch.settle();
		NewRssArticleFragment article = openArticle(channel, 0);
		ShadowWebView page = page(article);
		// The article HTML is loaded with the site as base URL, so relative links resolve against
		// it, and its image is cached under a path named from its URL.
		assertEquals("http://news.example", page.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<h2>Rivers rise in the north</h2>"));
		assertTrue(new File(ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5("http://mc.reader.example/rss/img/w1.png")).isFile());

		View view = article.getView();
		// The text button cycles the font size: the first press sends 20 and the second 16, and
		// the level stored for guest is 1 after both.
		view.findViewById(R.id.rss_read_text).performClick();
		assertEquals("javascript:jsBridge.trigger('CLIENT_WEB_TEXT_FONT', {'font':'20'})", page.getLastLoadedUrl());
		view.findViewById(R.id.rss_read_text).performClick();
		assertEquals("javascript:jsBridge.trigger('CLIENT_WEB_TEXT_FONT', {'font':'16'})", page.getLastLoadedUrl());
		assertEquals(1, SqliteUserSettingDao.getInstance(context).get("guest").getRssFontLevel());

		// The collect button toggles article w1 in guest's favourites, with an add toast the first
		// time and a remove toast the second.
		view.findViewById(R.id.rss_read_collect).performClick();
		Launch.settle();
		assertTrue(SqliteFavoriteDao.getInstance(context, "guest").exist("w1"));
		assertEquals(context.getString(R.string.message_add_to_favorite), ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.rss_read_collect).performClick();
		Launch.settle();
		assertFalse(SqliteFavoriteDao.getInstance(context, "guest").exist("w1"));
		assertEquals(context.getString(R.string.message_remove_from_favorite), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareImagesAndLinksOfThePageOpenTheirScreens() throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, worldNews()).setup().get();
		Launch.settle();
		NewRssArticleFragment article = openArticle(channel, 0);

		article.getView().findViewById(R.id.rss_read_share).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The share entry starts WeiboShareActivity with a ShareBean whose url is a query string
		// of media type, site, category, article id and source.
		menu.getContentView().findViewById(R.id.tvShareSina).performClick();
		Intent share = shadowOf(channel).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), share.getComponent().getClassName());
		ShareBean bean = (ShareBean) share.getSerializableExtra("shareBean");
		assertEquals("Rivers rise in the north", bean.getSubject());
		assertEquals("shareMediaType=1&siteID=world&cataId=news&id=w1&source=World news", bean.getUrl());

		String image = "http://mc.reader.example/rss/img/w1.png";
		// The WebViewClient turns an imgclick: URL into a start of the picture screen with the
		// image URL in imgUrl; that screen then shows it as content's first child.
		page(article).getWebViewClient().shouldOverrideUrlLoading((WebView) article.getView().findViewById(R.id.rss_read_txt),
				"imgclick:" + image);
		Intent shown = shadowOf(channel).getNextStartedActivity();
		assertEquals(image, shown.getStringExtra("imgUrl"));
		Activity picture = Robolectric.buildActivity(RssImageActivity.class, shown).setup().get();
		android.widget.ImageView shownImage = (android.widget.ImageView) ((android.view.ViewGroup) picture
				.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(shownImage.getDrawable());

		// CLIENT_OPEN_URL with a web app URL, load type and title starts WebAppWebViewer with that
		// title in its params.
		post(article, NewRssArticleFragment.CLIENT_OPEN_URL, "{\"webUrl\":\"http://mc.reader.example/webapp/app.jspx?id=hours\","
				+ "\"loadType\":1,\"checkLogin\":0,\"title\":\"Opening hours\"}");
		Intent app = shadowOf(channel).getNextStartedActivity();
		assertEquals(WebAppWebViewer.class.getName(), app.getComponent().getClassName());
		assertEquals("Opening hours", ((WebViewerParams) app.getSerializableExtra("webViewerParams")).getTitle());
	}

	@Test
	public void anArticleGivenOnlyItsIdShowsItsPage() throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, worldNews()).setup().get();
		Launch.settle();
		// A fragment made from only the article id w1 and cataId news, added straight into
		// content, must still fetch and show the article.
		NewRssArticleFragment article = NewRssArticleFragment.newInstance("w1", 0, null, "news");
		((android.support.v4.app.FragmentActivity) channel).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, article).commit();
		Launch.settle();
		assertTrue(page(article).getLastLoadDataWithBaseURL().data.contains("<h2>Rivers rise in the north</h2>"));
	}

	@Test
	public void aFailedArticleShowsRetryWhichReloads() throws Exception {
		Activity channel = Robolectric.buildActivity(RssChannelContentActivity.class, worldNews()).setup().get();
		Launch.settle();
		// Row 2, Withdrawn story, fails to load and shows the retry container; the loop follows
		// first children down to the leaf view holding the retry text.
		View view = openArticle(channel, 2).getView();
		View retry = view.findViewById(R.id.loadStateContainer);
		assertEquals(View.VISIBLE, retry.getVisibility());
		View message = retry;
		while (message instanceof android.view.ViewGroup) {
			message = ((android.view.ViewGroup) message).getChildAt(0);
		}
		assertEquals(context.getString(R.string.retry_load), ((TextView) message).getText().toString());

		// Clicking retry hides it and shows the progress bar at once; after settling the article
		// fails again and retry is shown once more.
		message.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.pbRssReadWait).getVisibility());
		Launch.settle();
		assertEquals(View.VISIBLE, retry.getVisibility());
	}
}

/*
 * Robolectric test of WebAppWebViewer, which shows a web app page and builds a native icon menu
 * from JSON the page posts through its JavaScript bridge. StubServer is started before each test;
 * the test reads the menu literal out of that same page with NetUtil.getString and posts it with
 * RssChannelContentActivityTest.post, as the loaded page does. Tapping a menu icon loads a
 * javascript: call back into the WebView, and icons are saved to files so that a second opening
 * shows them at once.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetor.Launch;
import com.gartetor.document.WebViewerParams;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.ui.rss.RssChannelContentActivityTest;
import com.gartetor.util.NetUtil;
import com.superlib.R;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppWebViewerTest {
	private static final String APP = "http://mc.reader.example/webapp/app.jspx?id=hours";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/** The web app as an article's link opens it; its page loaded and, as the page does once loaded, its menu sent. */
	private static Activity openAndSendMenu() throws Exception {
		WebViewerParams params = new WebViewerParams();
		params.setUrl(APP);
		params.setTitle("Opening hours");
		// Load type 0, the url and the title are passed in the webViewerParams extra.
		params.setLoadType(0);
		Activity app = Robolectric.buildActivity(WebAppWebViewer.class, new Intent(RuntimeEnvironment.getApplication(),
				WebAppWebViewer.class).putExtra("webViewerParams", params)).setup().get();
		WebView page = (WebView) app.findViewById(R.id.webView);
		assertEquals(APP, shadowOf(page).getLastLoadedUrl());
		// The group takes everything after var menu = up to the last semicolon on that line, since
		// the dot does not cross line breaks, so the page must declare the menu on one line.
		Matcher menu = Pattern.compile("var menu = (.*);").matcher(NetUtil.getString(APP));
		assertTrue(menu.find());
		RssChannelContentActivityTest.post(page, WebAppWebViewer.CLIENT_CUSTOM_MENU, menu.group(1));
		return app;
	}

	@Test
	public void showsTheWebAppWithTheMenuItsPageSends() throws Exception {
		Activity app = openAndSendMenu();
		Launch.settle();
		assertTrue(Launch.texts(app).contains("Opening hours"));
		LinearLayout menu = (LinearLayout) app.findViewById(R.id.llMenu);
		// Two menu entries are expected; the first is an ImageView with its title as content
		// description, and the icon file named from its URL by ResourcePathGenerator must exist.
		assertEquals(2, menu.getChildCount());
		ImageView today = (ImageView) menu.getChildAt(0);
		assertEquals("Today", today.getContentDescription());
		assertNotNull(today.getDrawable());
		assertTrue(new File(ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5("http://mc.reader.example/rss/icons/week.png")).isFile());

		today.performClick();
		assertEquals("javascript:showDay(0)", shadowOf((WebView) app.findViewById(R.id.webView)).getLastLoadedUrl());

		// saved icons show at once the next time
		LinearLayout again = (LinearLayout) openAndSendMenu().findViewById(R.id.llMenu);
		assertNotNull(((ImageView) again.getChildAt(1)).getDrawable());
	}
}

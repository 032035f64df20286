/*
 * Robolectric tests of the content centre, opened from MainActivity through the view tagged with
 * ContentCenterResourceActivity's class name. Categories slide in as new children of the
 * subscriptionContentConter container, so list() takes the lvContent of the top child, and
 * names(), row() and tap() read and click rows through the adapter. Tests cover the catalogue,
 * paging a category to its end, rotation, an empty catalogue's refresh row, lost network,
 * subscribe toggles checked in SqliteCollectionsDao and on the server's subscription list, a
 * channel's result coming back, and the add-a-feed form.
 */
package com.gartetor.ui.contentcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.Launch;
import com.gartetor.R;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.jilindaxue.ui.AddRssActivity;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.ui.MainActivity;
import com.gartetor.util.NetUtil;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentCenterResourceFragmentTest {
	/**
	 * The subscription list the server keeps for the guest user at school 0; reading it after a
	 * toggle shows whether the change reached the server.
	 */
	private static final String SUBSCRIPTIONS = "http://mc.reader.example/apis/subscription/list.jspx?uid=guest&schoolId=0";
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** The content centre as the launcher opens it, its first page loaded. */
	static Activity open() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher entry is found by tag rather than text; the click only records the intent,
		// which then builds the screen.
		main.getWindow().getDecorView().findViewWithTag(ContentCenterResourceActivity.class.getName()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(ContentCenterResourceActivity.class, next).setup().get();
		// Settling lets the first catalogue page arrive before tests read the list.
		Launch.settle();
		return screen;
	}

	/** The list on top: the catalogue, or the last category slid in. */
	static ListView list(Activity screen) {
		ViewGroup lists = (ViewGroup) screen.findViewById(R.id.subscriptionContentConter);
		// The last child is the one on top; if it holds no lvContent, the search falls back to the
		// whole container and returns the first lvContent found there.
		View top = lists.getChildAt(lists.getChildCount() - 1);
		return (ListView) (top.findViewById(R.id.lvContent) != null ? top : lists).findViewById(R.id.lvContent);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Footer rows are left out of the count; each row comes from getView, so rows not on
		// screen can be read too.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call, so after a click
		// the row must be fetched again to see its new state.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row, lets the sliding end and what it loads arrive. */
	static void tap(ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, position);
		// One second of looper time lets the slide end, then Launch.settle lets the loaded rows
		// arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Launch.settle();
	}

	@Test
	public void showsTheCatalogueAndACategoryPagedToItsEnd() throws Exception {
		Activity screen = open();
		assertEquals(Arrays.asList("News", "Library apps", "Add a feed"), names(list(screen)));
		assertEquals(View.GONE, screen.findViewById(R.id.pbContentWait).getVisibility());

		tap(list(screen), 0);
		Launch.settle();
		ListView news = list(screen);
		// The first page of News holds five rows; selecting the last one makes the list load the
		// rest, seven in all.
		assertEquals(5, names(news).size());
		news.setSelection(news.getCount() - 1);
		Launch.settle();
		// The category's title sits two levels above its list.
		assertEquals("News", ((TextView) ((View) news.getParent().getParent()).findViewById(R.id.tvTitle)).getText());
		assertEquals(Arrays.asList("World news", "Science", "Books", "Campus", "Sport", "Health", "Librarian's blog"),
				names(news));
		// Icons of an early row and of a late row are both saved to files under their ids.
		assertTrue(new File(ResourcePathGenerator.getLocalIconPathById("blog")).isFile());
		assertTrue(new File(ResourcePathGenerator.getLocalIconPathById("world")).isFile());

		// The first back slides the category out, leaving the three catalogue rows; the second
		// back finishes the screen.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, names(list(screen)).size());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aTurnedScreenKeepsOneContentCentre() throws Exception {
		ActivityController<ContentCenterResourceActivity> controller = Robolectric
				.buildActivity(ContentCenterResourceActivity.class).setup();
		Launch.settle();
		controller.recreate();
		Launch.settle();
		Activity screen = controller.get();
		// After recreate only one child may sit in android.R.id.content, so rebuilding must not
		// stack a second content centre.
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
		assertEquals(Arrays.asList("News", "Library apps", "Add a feed"), names(list(screen)));
	}

	@Test
	public void anEmptyCatalogueShowsTheRefreshRowWhichReloads() throws Exception {
		// With schoolId 5 saved in login_info, the catalogue is expected to come back empty: the
		// refresh row shows over a list with no rows.
		context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putInt("schoolId", 5).commit();
		Activity screen = open();
		View refresh = screen.findViewById(com.gartetor.jilindaxue.R.id.rlRefresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(0, list(screen).getAdapter().getCount());

		// A click hides the refresh row and shows the progress bar at once; once loading settles
		// with the catalogue still empty, the refresh row returns.
		refresh.performClick();
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pbContentWait).getVisibility());
		Launch.settle();
		assertEquals(View.VISIBLE, refresh.getVisibility());
	}

	@Test
	public void withoutNetworkARowTapOnlySaysSo() throws Exception {
		Activity screen = open();
		ViewGroup lists = (ViewGroup) screen.findViewById(R.id.subscriptionContentConter);
		int shown = lists.getChildCount();
		// The network is cut only after the catalogue has loaded, so the tap must toast the
		// no-network text and no new list may slide in.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		tap(list(screen), 0);
		assertEquals(context.getString(com.gartetor.core.R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, lists.getChildCount());
	}

	@Test
	public void theRowToggleSubscribesAndUnsubscribes() throws Exception {
		Activity screen = open();
		tap(list(screen), 0);
		SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(context);

		// The first press subscribes: the channel is stored for school 0 and guest, the button
		// reads subscribed, and the server list gains the world entry with type 1; the second
		// press undoes all three.
		row(list(screen), 0).findViewById(R.id.btnSubscribe).performClick();
		Launch.settle();
		assertTrue(dao.exist("world", 0, "guest"));
		assertEquals(context.getString(R.string.subscribed), ((Button) row(list(screen), 0).findViewById(R.id.btnSubscribe)).getText());
		assertTrue(NetUtil.getString(SUBSCRIPTIONS).contains("\"id\":\"world\",\"name\":\"World news\",\"cataId\":\"news\",\"type\":1"));

		row(list(screen), 0).findViewById(R.id.btnSubscribe).performClick();
		Launch.settle();
		assertFalse(dao.exist("world", 0, "guest"));
		assertEquals(context.getString(R.string.subscribe), ((Button) row(list(screen), 0).findViewById(R.id.btnSubscribe)).getText());
		assertFalse(NetUtil.getString(SUBSCRIPTIONS).contains("\"world\""));
	}

	@Test
	public void aChannelOpensItsArticlesAndComesBackMarkedAddedWhenAddedThere() throws Exception {
		Activity screen = open();
		tap(list(screen), 0);
		// The first tap opens News and the second opens its first row, World news, for a result
		// whose intent carries the channel, from, position and cataId.
		tap(list(screen), 0);
		ShadowActivity.IntentForResult channel = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("world", ((RssChannelInfo) channel.intent.getParcelableExtra("channelInfo")).getUuid());
		assertEquals("contentCenter", channel.intent.getStringExtra("from"));
		assertEquals(0, channel.intent.getIntExtra("position", -1));
		assertEquals("news", channel.intent.getStringExtra("cataId"));

		Activity articles = com.gartetor.ui.rss.RssChannelContentActivityTest.addChannelFromItsFirstArticle(channel.intent);
		// The channel screen's result is fed back by hand, after which row 0 must have add state 2
		// and its button must read subscribed.
		shadowOf(screen).receiveResult(channel.intent, shadowOf(articles).getResultCode(), shadowOf(articles).getResultIntent());
		assertEquals(2, ((RssChannelInfo) list(screen).getAdapter().getItem(0)).getAddState());
		assertEquals(context.getString(R.string.subscribed), ((Button) row(list(screen), 0).findViewById(R.id.btnSubscribe)).getText());
	}

	@Test
	public void addAFeedOpensTheFeedFormWhichSubscribesToAFeedAddress() throws Exception {
		Activity screen = open();
		// Row 2 is Add a feed, which starts AddRssActivity with cataId myrss.
		tap(list(screen), 2);
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddRssActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("myrss", form.getStringExtra("cataId"));

		Activity add = Robolectric.buildActivity(AddRssActivity.class, form).setup().get();
		EditText address = (EditText) add.findViewById(com.gartetor.jilindaxue.R.id.etRssUrl);
		// Text that is not an address is refused with a toast while the form stays open; a feed
		// URL is accepted, closes the form and reaches the server list under its host name.
		address.setText("not an address");
		add.findViewById(com.gartetor.jilindaxue.R.id.btnAddRss).performClick();
		Launch.settle();
		assertEquals("This is not a feed address", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		address.setText("http://feeds.example/library.xml");
		add.findViewById(com.gartetor.jilindaxue.R.id.btnAddRss).performClick();
		Launch.settle();
		assertEquals(add.getString(com.gartetor.jilindaxue.R.string.add_rss_done), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertTrue(NetUtil.getString(SUBSCRIPTIONS).contains("\"name\":\"feeds.example\""));
	}
}

/*
 * Exercises ResourceChannelActivity, the scholarship channel. It checks the hot list each tab
 * shows and where a hot item leads, and that a hot list which failed reloads when its tab comes
 * back. It also checks that the adapter keeps book rows right after its type changes. The rest
 * covers categories, keyword search from the box and from the search entry screen, and speech
 * input filling the box.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.Launch;
import com.gartetor.scholarship.R;
import com.gartetor.ui.SpeechActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.superlib.stub.ScholarshipStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceChannelActivityTest {

	@Test
	public void tabsShowTheirHotListsAndAHotItemOpensItsPage() throws Exception {
		Activity channel = Scholar.channel();
		assertTrue(Launch.texts(channel).containsAll(Arrays.asList("The Library Book", "Library Science Basics")));
		assertTrue(Launch.tap(channel, "The Library Book") instanceof BookDetailActivity);
		// Each tab's hot items open a page of their own kind, and the Theses tab shows no
		// Categories entry.
		Launch.tap(channel, "Journals");
		assertTrue(Launch.tap(channel, "Information Science") instanceof JourOneCategoryInfoActivity);
		Launch.tap(channel, "Newspapers");
		assertTrue(Launch.tap(channel, "City Daily") instanceof NewspaperOneCategoryInfoActivity);
		Launch.tap(channel, "Videos");
		assertTrue(Launch.tap(channel, "Library history lecture") instanceof SsvideoPlayerActivity);
		Launch.tap(channel, "Theses");
		assertTrue(Launch.texts(channel).toString(), !Launch.texts(channel).contains("Categories"));
	}

	@Test
	public void aHotListThatFailedLoadsAgainWhenItsTabComesBack() throws Exception {
		// The server is down only while the channel is created, so the Books list fails at first;
		// down is reset in finally because it is static.
		ScholarshipStub.down = true;
		Activity channel;
		try {
			channel = Scholar.channel();
		} finally {
			ScholarshipStub.down = false;
		}
		assertFalse(Launch.texts(channel).contains("The Library Book"));
		// Leaving Books and coming back must load its list again.
		Launch.tap(channel, "Journals");
		Launch.tap(channel, "Books");
		assertTrue(Launch.texts(channel).contains("The Library Book"));
	}

	@Test
	public void theBookRowsLaidOutAfterTheTypeTurnedToJournalsShowTheirTitles() throws Exception {
		ResourceChannelActivity channel = (ResourceChannelActivity) Scholar.channel();
		// adapter and CHANNEL_JOURNAL are reached directly; the type is switched while the adapter
		// still holds book rows, and the first row must still show its title.
		channel.adapter.setType(ResourceChannelActivity.CHANNEL_JOURNAL);
		View row = channel.adapter.getView(0, null, (ViewGroup) channel.findViewById(R.id.lvContent));
		assertEquals("The Library Book", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void categoriesOpenTheirLists() throws Exception {
		Activity categories = Launch.tap(Scholar.channel(), "Categories");
		assertTrue(Launch.texts(categories).containsAll(Arrays.asList("Computing", "History", "Library science")));
		Activity books = Launch.tap(categories, "History");
		assertTrue(Launch.texts(books).toString(), Launch.texts(books).containsAll(Arrays.asList("The Library Book", "The Library in History")));
	}

	@Test
	public void aKeywordOpensTheChannelsResultsAndAnEmptyBoxIsRefused() throws Exception {
		Activity channel = Scholar.channel();
		// With an empty box the tap opens no screen and only shows a toast.
		assertEquals(null, Launch.tap(channel, "Search"));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		Activity results = Scholar.search("Theses", "library");
		assertTrue(results instanceof SearchThesisActivity);
		assertTrue(Launch.texts(results).contains("4 results"));
	}

	@Test
	public void theSearchEntrySearchesTheChannelItWasGiven() throws Exception {
		Activity channel = Scholar.channel();
		Launch.tap(channel, "Journals");
		// Clicking the box opens a separate search entry screen, which must search the Journals
		// tab that was current.
		channel.findViewById(R.id.etSearch).performClick();
		Activity entry = Launch.next(channel);
		((EditText) entry.findViewById(R.id.etSearch)).setText("open access");
		Activity results = Launch.tap(entry, "Search");
		assertTrue(results instanceof SearchJournalActivity);
		assertTrue(Launch.texts(results).containsAll(Arrays.asList("1 results", "Open access and libraries")));
	}

	@Test
	public void theWordsSpokenGoIntoTheBox() throws Exception {
		Activity channel = Scholar.channel();
		Activity speech = Launch.tap(channel, "Speak");
		assertTrue(speech instanceof SpeechActivity);
		// A recognizer result whose only word is library; idling the main looper for two seconds
		// lets it be handled before the speech screen's result goes back.
		SpeechRecognizer.getRecognizer().hear("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"library\"}]}]}");
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// Hands the speech screen's result to the channel, which must put the word in the box.
		Launch.returnResult(speech);
		assertEquals("library", ((EditText) channel.findViewById(R.id.etSearch)).getText().toString());
	}
}

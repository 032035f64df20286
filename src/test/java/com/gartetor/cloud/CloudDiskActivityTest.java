/*
 * Checks the cloud disk screens opened from the launcher: the hot and personal disk tabs, a disk's
 * folders and files, downloading and deleting a file, and a guest refused on the personal tab. It
 * also covers searching for files or disks, including a new search handed to an already open
 * result screen as a new intent. row finds a list row by its title, which the download and delete
 * steps use to reach the row's state icon.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.gartetor.Launch;
import com.gartetor.cloud.search.CloudSearchActivity;
import com.gartetor.cloud.search.CloudSearchResultActivity;
import com.gartetor.cloud.search.SearchActivity;
import com.gartetor.school.SaveLoginInfo;
import com.superlib.R;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskActivityTest {
	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/** The list row showing the title. */
	static View row(Activity screen, String title) {
		// Only the ListView's current children are searched, that is the rows laid out now, not
		// every adapter item. When the title is missing, the error lists every text on screen.
		ListView list = (ListView) screen.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(title + " not in " + Launch.texts(screen));
	}

	@Test
	public void hotAndMyTabsListDisksAndADiskOpensItsContents() throws Exception {
		// A login saved before the launcher opens lets the personal tab load this user's disks.
		// The guest test below gets a loading failure on that tab instead.
		SaveLoginInfo.save(RuntimeEnvironment.getApplication(), "alice");
		Activity home = Launch.tap(Launch.launcher(), "Cloud disk");
		List<String> hot = Launch.texts(home);
		assertTrue(hot.toString(), hot.containsAll(Arrays.asList("热门网盘", "我的网盘", "Classic Novels",
				"Novels old enough to share", "Study Notes")));
		// The user's own disk is absent from the hot tab and appears only on tab 1.
		assertFalse(hot.contains("Alice's Shelf"));

		// Robolectric's TabHost keeps the tab buttons out of the TabWidget: the tap is the tab change it makes
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Launch.settle();
		assertTrue(Launch.texts(home).containsAll(Arrays.asList("Alice's Shelf", "Books I am reading")));
		assertFalse(Launch.texts(home).contains("Classic Novels"));
		assertTrue(Launch.texts(Launch.tap(home, "Alice's Shelf")).contains("Reading List.docx"));
	}

	@Test
	public void aFolderOpensAFileDownloadsAndShowsDownloadedAndDeleteRemovesIt() throws Exception {
		Activity disk = Launch.tap(Launch.tap(Launch.launcher(), "Cloud disk"), "Classic Novels");
		Activity folder = Launch.tap(disk, "Adventure");
		assertTrue(Launch.texts(folder).containsAll(Arrays.asList("Treasure Island.txt", "19B    来自: bob")));

		// The state icon takes a click while its file is not downloaded. After the download, its
		// listener is gone and the file lies at books/b2/b2.txt.
		View state = row(folder, "Treasure Island.txt").findViewById(R.id.ivState);
		state.performClick();
		Launch.settle();
		assertFalse(state.hasOnClickListeners());
		assertTrue(new File(ConstantModule.homeFolder, "books/b2/b2.txt").isFile());
		// A newly opened folder must still show the file as downloaded, while a file never
		// downloaded keeps a clickable icon.
		Activity again = Launch.tap(disk, "Adventure");
		assertFalse(row(again, "Treasure Island.txt").findViewById(R.id.ivState).hasOnClickListeners());
		assertTrue(row(disk, "Pride and Prejudice.epub").findViewById(R.id.ivState)
				.hasOnClickListeners());

		// Delete removes the file both from the open folder list and from the folder opened
		// afresh.
		Launch.tap(again, "Delete");
		assertFalse(Launch.texts(again).contains("Treasure Island.txt"));
		assertFalse(Launch.texts(Launch.tap(disk, "Adventure")).contains("Treasure Island.txt"));
	}

	@Test
	public void aGuestsRefusedDiskListSaysLoadingFailed() throws Exception {
		Activity home = Launch.tap(Launch.launcher(), "Cloud disk");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Launch.settle();
		assertEquals(home.getString(R.string.exception_loading_failed), ShadowToast.getTextOfLatestToast());
	}

	private static Activity search(String keyword) throws Exception {
		Activity search = Launch.tap(Launch.tap(Launch.launcher(), "Cloud disk"), "Search");
		((EditText) search.findViewById(R.id.etKeyword)).setText(keyword);
		return search;
	}

	@Test
	public void searchFindsFilesOrDisksAndANewSearchFromTheResultsSearchesAgain() throws Exception {
		Activity results = Launch.tap(search("PRIDE"), "Search");
		assertTrue(Launch.texts(results).contains("Pride and Prejudice.epub"));
		assertFalse(Launch.texts(results).contains("Classic Novels"));

		Activity search = Launch.tap(results, "Search");
		Launch.tap(search, "File");
		// Switching to File and back to Disk must leave Disk selected for the search below.
		Launch.tap(search, "Disk");
		assertTrue(Launch.texts(search).contains("Disk"));
		((EditText) search.findViewById(R.id.etKeyword)).setText("study");
		search.findViewById(R.id.btnSearch).performClick();
		// Searching from a result screen finishes the search box and starts the result activity
		// again. The test hands that intent to the open results through pause, onNewIntent and
		// resume, as Android does when it reuses an open activity.
		assertTrue(search.isFinishing());
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(CloudSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		Instrumentation android = ShadowInstrumentation.getInstrumentation();
		android.callActivityOnPause(results);
		android.callActivityOnNewIntent(results, intent);
		android.callActivityOnResume(results);
		Launch.settle();
		assertTrue(Launch.texts(results).contains("Study Notes"));
		assertFalse(Launch.texts(results).contains("Pride and Prejudice.epub"));
	}

	@Test
	public void resultsOpenedWithNoSearchTakeTheNextOne() throws Exception {
		// A result screen set up with no search extras; the search type and keyword arrive only by
		// the new intent, and the screen must search with them.
		ActivityController<CloudSearchResultActivity> controller = Robolectric.buildActivity(CloudSearchResultActivity.class)
				.setup();
		Launch.settle();
		controller.pause().newIntent(new Intent().putExtra(CloudSearchActivity.SEARCH_TYPE, CloudSearchActivity.SEARCH_TYPE_DISK)
				.putExtra(SearchActivity.KEYWORD, "study")).resume();
		Launch.settle();
		assertTrue(Launch.texts(controller.get()).contains("Study Notes"));
		assertFalse(Launch.texts(controller.get()).contains("Pride and Prejudice.epub"));
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		// A keyword of only spaces counts as empty: no screen opens, a toast asks for a keyword
		// and the search box stays open.
		Activity search = search("  ");
		assertNull(Launch.tap(search, "Search"));
		assertEquals("Type a keyword", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}
}

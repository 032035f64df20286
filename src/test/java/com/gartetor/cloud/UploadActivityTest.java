/*
 * Drives the cloud upload flow end to end under Robolectric against the stub server. form() walks
 * from the launcher through the book store and a sign-in to the upload form, and fill() answers
 * the file picker that form opens and types a title. Each test then taps Upload and checks both
 * the screens and what CloudStub recorded. CloudStub.UPLOADS holds the fields of each upload the
 * stub accepted and CloudStub.FILES maps an upload's id to the bytes it received, so uploaded()
 * looks the record up by title and then the bytes by id.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TabHost;

import com.gartetor.Launch;
import com.gartetor.cloud.upload.UploadListActivity;
import com.google.gson.JsonObject;
import com.superlib.R;
import com.superlib.stub.CloudStub;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Every test reaches the stub server, so it is started before each one.
		StubServer.start();
	}

	/** The upload form as the book store's Upload button opens it, for a user signed in on the way. */
	private static Activity form() throws Exception {
		Activity store = Launch.tap(Launch.launcher(), "Book store");
		// The first Upload tap, with nobody signed in, leads to the sign-in screen; after signing
		// in, a second tap on the same store screen gives the form itself.
		Activity signIn = Launch.tap(store, "Upload");
		((EditText) signIn.findViewById(R.id.etName)).setText("dave");
		Launch.tap(signIn, "Sign in");
		return Launch.tap(store, "Upload");
	}

	/** Picks the file in the picker the form opens and types the title. */
	private static void fill(Activity form, File file, String title) {
		fill(form, Uri.fromFile(file), title);
	}

	private static void fill(Activity form, Uri picked, String title) {
		// The click starts the picker; the test takes that started intent and feeds it back
		// RESULT_OK with the chosen Uri, as a picker would.
		form.findViewById(R.id.btnChooseFile).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picked));
		((EditText) form.findViewById(R.id.etTitle)).setText(title);
	}

	/**
	 * Returns the first upload the stub recorded with exactly this title, or null if there is
	 * none; tests use null to show the server kept nothing.
	 */
	private static JsonObject uploaded(String title) {
		for (JsonObject upload : CloudStub.UPLOADS) {
			if (upload.get("title").getAsString().equals(title)) {
				return upload;
			}
		}
		return null;
	}

	@Test
	public void aBookUploadsWholeWithItsFieldsIsListedDoneAndInMyDisk() throws Exception {
		File book = folder.newFile("moby.txt");
		// ASCII mixed with Chinese in UTF-8, so the byte-for-byte check below covers multi-byte
		// characters.
		Files.write(book.toPath(), "Call me Ishmael. 叫我以实玛利。".getBytes(StandardCharsets.UTF_8));
		Activity form = form();
		fill(form, book, "Moby Dick");
		((EditText) form.findViewById(R.id.etAuthor)).setText("Herman Melville");
		((EditText) form.findViewById(R.id.etSource)).setText("Gutenberg");
		((EditText) form.findViewById(R.id.etAbstract)).setText("白鲸");
		Activity list = Launch.tap(form, "Upload");
		assertTrue(list instanceof UploadListActivity);
		// The row shows the size as book.length() followed by B and today's date, so the expected
		// text is built from the same values.
		assertTrue(Launch.texts(list).containsAll(Arrays.asList("Moby Dick",
				book.length() + "B " + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()))));

		JsonObject sent = uploaded("Moby Dick");
		// Each form field must reach the server under these keys, with restype 1 for this upload
		// and fileName taken from the local file.
		assertEquals(Arrays.asList("1", "Herman Melville", "Gutenberg", "白鲸", "moby.txt"), Arrays.asList(
				sent.get("restype").getAsString(), sent.get("author").getAsString(), sent.get("source").getAsString(),
				sent.get("description").getAsString(), sent.get("fileName").getAsString()));
		// The bytes the stub stored under the upload's id must equal the file exactly.
		assertArrayEquals(Files.readAllBytes(book.toPath()), CloudStub.FILES.get(sent.get("id").getAsString()));

		// A fresh cloud disk screen; after switching to its second tab and settling, the upload
		// must be listed there.
		Activity home = Launch.tap(Launch.launcher(), "Cloud disk");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Launch.settle();
		assertTrue(Launch.texts(home).contains("Moby Dick"));
	}

	@Test
	public void aFileThePickerGivesAsContentUploadsWhole() throws Exception {
		byte[] text = "Call me Ishmael.".getBytes(StandardCharsets.UTF_8);
		// A content Uri, not a file one; %3A and %2F encode ':' and '/', so the expected fileName
		// is the last segment of primary:Download/ishmael.txt.
		Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fishmael.txt");
		// Robolectric's content resolver serves this stream for the Uri, so the form can open it
		// and read these bytes.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(text));
		Activity form = form();
		fill(form, picked, "Ishmael");
		Launch.tap(form, "Upload");
		JsonObject sent = uploaded("Ishmael");
		assertEquals("ishmael.txt", sent.get("fileName").getAsString());
		assertArrayEquals(text, CloudStub.FILES.get(sent.get("id").getAsString()));
	}

	@Test
	public void anUploadWithoutFileOrTitleIsRefused() throws Exception {
		Activity form = form();
		// With no file chosen the tap is expected to give null, and the toast asks for a file.
		assertNull(Launch.tap(form, "Upload"));
		assertEquals("Choose a file to upload", ShadowToast.getTextOfLatestToast());
		// A title of one space is refused like an empty one.
		fill(form, folder.newFile("a.txt"), " ");
		assertNull(Launch.tap(form, "Upload"));
		assertEquals("Type the title", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUploadTheServerRefusesShowsAsFailed() throws Exception {
		Activity form = form();
		// The stub turns down this .exe upload; the row must still appear, marked with the failure
		// text, and nothing may be recorded.
		fill(form, folder.newFile("notes.exe"), "Notes");
		Activity list = Launch.tap(form, "Upload");
		assertTrue(Launch.texts(list).containsAll(Arrays.asList("Notes", "上传出错")));
		assertNull(uploaded("Notes"));
	}

	@Test
	public void deletingAnUploadUnderWayStopsIt() throws Exception {
		File big = folder.newFile("big.pdf");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 32 << 20 is 33554432 bytes, which is why the progress text is expected to end with
			// /32.0MB.
			file.setLength(32 << 20);
		}
		Activity form = form();
		fill(form, big, "Big Book");
		// Holding CloudStub.READING across the tap and the delete is what lets the test catch the
		// upload while it is still under way; the finally releases it even when an assertion
		// fails, because the static semaphore outlives this test.
		CloudStub.READING.acquire();
		try {
			Activity list = Launch.tap(form, "Upload");
			assertTrue(Launch.texts(list).toString(), Launch.texts(list).stream().anyMatch(text -> text.endsWith("/32.0MB")));
			// The row is found by title with the helper from CloudDiskActivityTest, and its delete
			// control is clicked.
			CloudDiskActivityTest.row(list, "Big Book").findViewById(R.id.tvDelete).performClick();
			Launch.settle();
			assertFalse(Launch.texts(list).contains("Big Book"));
		} finally {
			CloudStub.READING.release();
		}
		// Once released, anything left of the upload runs out, and the stub must end with no
		// record of it.
		Launch.settle();
		assertNull(uploaded("Big Book"));
	}
}

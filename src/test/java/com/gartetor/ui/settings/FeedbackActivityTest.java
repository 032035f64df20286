/*
 * Robolectric tests for the feedback conversation screen, run against the stub server started
 * before each test. They reach the screen the way a user does, by clicking the view on
 * MainActivity that is tagged with FeedbackActivity's class name, and then read the list's adapter
 * rows. The tests cover how a loaded conversation is laid out, opening and closing an image
 * preview, a picture whose folder cannot be created, and resending a failed message after signing
 * in.
 */
package com.gartetor.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gartetor.Launch;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.MainActivity;
import com.gartetor.util.NetUtil;
import com.superlib.R;
import com.superlib.stub.StubServer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric does not launch activities on its own, so the intent that MainActivity started
	 * is replayed into a second controller. Launch.settle() runs before the list is returned
	 * because callers read adapter rows straight away.
	 */
	private static ListView open() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getWindow().getDecorView().findViewWithTag(FeedbackActivity.class.getName()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		Launch.settle();
		return (ListView) screen.findViewById(R.id.lvFeedback);
	}

	/**
	 * Passing no recycled view makes the adapter inflate a fresh row from the item's current
	 * state. For that reason the resend test calls this again after each change instead of reusing
	 * an old row.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheConversationAndPreviewsAnImage() throws Exception {
		// Saving uid 1001 as signed in picks which conversation is shown. The count of 5 includes
		// row 0, a local hint that has no time, ahead of the messages.
		SaveLoginInfo.save(context, "1001");
		ListView list = open();
		assertEquals(5, list.getAdapter().getCount());
		View hint = row(list, 0);
		assertEquals(context.getString(R.string.feedback_hint), text(hint, R.id.tvLeftTxtMsg));
		assertEquals(View.GONE, hint.findViewById(R.id.tvMsgTime).getVisibility());
		View question = row(list, 1);
		// Child 1 of the switcher is the right-hand side (the user's text) and child 0 the
		// left-hand side (the reply), as the text ids read in each case show.
		assertEquals(1, ((ViewSwitcher) question.findViewById(R.id.vsMsgContent)).getDisplayedChild());
		assertEquals("How do I download a book?", text(question, R.id.tvRightTxtMsg));
		assertTrue(text(question, R.id.tvMsgTime).startsWith("2023年11月"));
		View answer = row(list, 2);
		assertEquals(0, ((ViewSwitcher) answer.findViewById(R.id.vsMsgContent)).getDisplayedChild());
		assertEquals("Open it in the book store and press Download.", text(answer, R.id.tvLeftTxtMsg));

		// Position 4 holds the picture, so the list is scrolled there and settled before that row
		// is built.
		list.setSelection(4);
		Launch.settle();
		View picture = row(list, 4);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.rlLeftImgMsg).getVisibility());
		picture.findViewById(R.id.mivLeftImgMsg).performClick();
		PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(preview.isShowing());
		// A down and an up at the same point 50 ms apart form a tap on the preview. Idling the
		// main looper for a second lets any delayed dismissal run before the check.
		long now = SystemClock.uptimeMillis();
		preview.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		preview.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(preview.isShowing());
	}

	@Test
	public void aPictureThatCannotBeSavedIsNotTakenAsSaved() throws Exception {
		// A plain file is created where the image folder belongs, so the folder cannot be made and
		// the picture cannot be written there. The item must then keep a null image path.
		File images = new File(Environment.getExternalStorageDirectory(), FeedbackMsgAdapter.APP_IMAGE_HOME);
		FileUtils.deleteQuietly(images);
		images.getParentFile().mkdirs();
		assertTrue(images.createNewFile());
		SaveLoginInfo.save(context, "1001");
		ListView list = open();
		list.setSelection(4);
		Launch.settle();
		assertNull(((FeedbackMessage) list.getAdapter().getItem(4)).getImagePath());
	}

	@Test
	public void aMessageThatFailedIsResentOnATap() throws Exception {
		// No login is saved here, so sending is refused with the sign-in toast. The message still
		// shows at row 1 with its resend icon.
		ListView list = open();
		Activity screen = (Activity) list.getContext();
		((EditText) screen.findViewById(R.id.etFeedback)).setText("Where is the library?");
		screen.findViewById(R.id.btnSend).performClick();
		Launch.settle();
		assertEquals("Sign in to send feedback", ShadowToast.getTextOfLatestToast());
		View failed = row(list, 1);
		assertEquals("Where is the library?", text(failed, R.id.tvRightTxtMsg));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ivRightTxtMsgResend).getVisibility());

		// Signing in as 1003 before the tap lets the retry go through. The spinner is checked
		// before settling, and the stub server's messages for 1003 must then contain the text.
		SaveLoginInfo.save(context, "1003");
		failed.findViewById(R.id.ivRightTxtMsgResend).performClick();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.pbRightTxtMsgLoading).getVisibility());
		Launch.settle();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivRightTxtMsgResend).getVisibility());
		assertTrue(NetUtil.getString("http://mc.reader.example/apis/feedback/messages.jspx?uid=1003")
				.contains("\"content\":\"Where is the library?\""));
	}
}

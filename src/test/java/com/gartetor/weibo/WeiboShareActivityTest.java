/*
 * Robolectric tests for sharing a document to platforms 1 (Sina), 2 (Tencent) and 3 (Renren),
 * against the stub server. The share screen takes a ShareBean extra. With no bound account it
 * starts a sign-in activity for a result, or for Renren shows RennClient's dialog. Once bound it
 * fills the text box with subject, content and link on separate lines and posts that text. The
 * tests read each post back from the stub server's timeline for the token that sign-in made, and
 * also check the length counter and cutting.
 */
package com.gartetor.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.share.R;
import com.elnoren.share.document.ShareBean;
import com.gartetor.Launch;
import com.gartetor.util.NetUtil;
import com.gartetor.weibo.dao.SqliteWeiboUserDao;
import com.superlib.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {
	/**
	 * The text the tests expect in the box: subject, content and the bean's url, each on its own
	 * line.
	 */
	private static final String TEXT = "Deep learning\nA journal article.\nshareMediaType=2&d=7";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Type 2 and the fixed url hold for every test; only the platform, subject and content vary.
	 */
	private static ActivityController<WeiboShareActivity> open(int platform, String subject, String content) throws Exception {
		ShareBean bean = new ShareBean();
		bean.setPlatform(platform);
		bean.setType(2);
		bean.setSubject(subject);
		bean.setContent(content);
		bean.setUrl("shareMediaType=2&d=7");
		ActivityController<WeiboShareActivity> screen = Robolectric.buildActivity(WeiboShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeiboShareActivity.class).putExtra("shareBean", bean)).setup();
		Launch.settle();
		return screen;
	}

	/** The unbound screen sends the user to the sign-in screen; the account typed there comes back. */
	private static WeiboShareActivity signIn(ActivityController<WeiboShareActivity> screen, String account) {
		ShadowActivity.IntentForResult auth = shadowOf(screen.get()).getNextStartedActivityForResult();
		// The share screen is paused before the sign-in screen runs and resumed after the result,
		// as it would be on a device.
		screen.pause();
		Activity signIn = Robolectric.buildActivity(WeiboSinaAuthActivity.class, auth.intent).setup().get();
		if (auth.intent.getComponent().getClassName().equals(WeiboTencentAuthActivity.class.getName())) {
			signIn = Robolectric.buildActivity(WeiboTencentAuthActivity.class, auth.intent).setup().get();
		}
		((EditText) signIn.findViewById(R.id.etAccount)).setText(account);
		signIn.findViewById(R.id.btnSignIn).performClick();
		// The sign-in screen's own result code and data are handed back as the answer to the share
		// screen's request.
		shadowOf(screen.get()).receiveResult(auth.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		screen.resume();
		return screen.get();
	}

	private static void shareAndWait(WeiboShareActivity screen) throws Exception {
		screen.findViewById(R.id.btnShare).performClick();
		// Posting can take several settle rounds before the screen finishes, so this settles up to
		// 20 times. The test then requires both the finish and the success toast.
		for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
			Launch.settle();
		}
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindsSinaThenPostsTheBuiltText() throws Exception {
		WeiboShareActivity screen = signIn(open(1, "Deep learning", "A journal article."), "alice");

		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnShare).getVisibility());
		assertEquals(TEXT, ((EditText) screen.findViewById(R.id.etWeiboContent)).getText().toString());
		assertEquals("alice", SqliteWeiboUserDao.getInstance(screen).getWeiboUserByPlatform("1").getUsername());

		shareAndWait(screen);
		// The stub server keys the timeline by the token "sina-" plus the account. Inside the JSON
		// the newlines of the text appear escaped.
		String posts = NetUtil.getString("http://api.weibo.example/2/statuses/user_timeline.json?access_token=sina-alice");
		assertTrue(posts, posts.contains("\"status\":\"Deep learning\\nA journal article.\\nshareMediaType=2&d=7\""));
	}

	@Test
	public void bindsTencentThenPosts() throws Exception {
		WeiboShareActivity screen = signIn(open(2, "Deep learning", "A journal article."), "bob");

		assertEquals("bob", SqliteWeiboUserDao.getInstance(screen).getWeiboUserByPlatform("2").getUsername());
		shareAndWait(screen);
		assertTrue(NetUtil.getString("http://api.t.qq.example/api/statuses/broadcast_timeline?access_token=tencent-bob")
				.contains("\"openid\":\"bob\""));
	}

	@Test
	public void leavingTheSignInScreenWithoutSigningInClosesTheScreen() throws Exception {
		// Answering the sign-in request with RESULT_CANCELED and no data must finish the share
		// screen.
		ActivityController<WeiboShareActivity> screen = open(1, "Deep learning", "A journal article.");
		ShadowActivity.IntentForResult auth = shadowOf(screen.get()).getNextStartedActivityForResult();
		screen.pause();
		shadowOf(screen.get()).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
		screen.resume();

		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void bindsRenrenInItsDialogThenPostsTheFeed() throws Exception {
		// Platform 3 starts no activity. RennClient.login shows an AlertDialog whose only text box
		// is the account field.
		WeiboShareActivity screen = open(3, "Deep learning", "A journal article.").get();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) findEditText(login)).setText("carol");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.settle();

		assertEquals(TEXT, ((EditText) screen.findViewById(R.id.etWeiboContent)).getText().toString());
		shareAndWait(screen);
		// This recomputes the uid the way RennClient.login does: the name's hashCode masked to its
		// low 31 bits, so the value is never negative.
		long uid = "carol".hashCode() & 0x7fffffffL;
		assertTrue(NetUtil.getString("http://api.renren.example/v2/feed/list?access_token=renren-" + uid)
				.contains("\"title\":\"Deep learning\""));
	}

	/**
	 * Breadth-first search of the dialog's view tree for the first EditText. It throws
	 * AssertionError if none is found.
	 */
	private static View findEditText(Dialog dialog) {
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
		views.add(dialog.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			if (view instanceof EditText) {
				return view;
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					views.add(((android.view.ViewGroup) view).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no text box");
	}

	@Test
	public void theTextIsCutToFitInto140CharactersAndMoreDisablesShare() throws Exception {
		// An account stored for platform 1 beforehand means the screen opens already bound, with
		// no sign-in step.
		WeiboUserInfo alice = new WeiboUserInfo(1);
		alice.setUsername("alice");
		SqliteWeiboUserDao.getInstance(RuntimeEnvironment.getApplication()).update(alice);
		// 30 repeats of "words " make 180 characters of content, more than the box allows.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			longText.append("words ");
		}
		WeiboShareActivity screen = open(1, "Deep learning", longText.toString()).get();
		EditText text = (EditText) screen.findViewById(R.id.etWeiboContent);
		TextView limit = (TextView) screen.findViewById(R.id.tvWeiboLimit);

		// The content is cut and ends in "..." before the link line, so the text fills exactly
		// WEIBO_MAX_LENGTH. The counter then shows 0 left and Share stays enabled.
		assertEquals(WeiboShareActivity.WEIBO_MAX_LENGTH, text.length());
		assertTrue(text.getText().toString().endsWith("...\nshareMediaType=2&d=7"));
		assertEquals(screen.getString(R.string.weibo_word_limit, 0), limit.getText().toString());
		assertTrue(screen.findViewById(R.id.btnShare).isEnabled());

		// One character over the limit makes the counter report an overflow of 1 and disables
		// Share.
		text.append("!");
		assertEquals(screen.getString(R.string.weibo_word_overflow, 1), limit.getText().toString());
		assertFalse(screen.findViewById(R.id.btnShare).isEnabled());

		// With a 120-character subject, "..." stands alone between the subject and the link, and
		// none of the content is kept.
		String subject = longText.substring(0, 120);
		EditText cut = (EditText) open(1, subject, "A journal article.").get().findViewById(R.id.etWeiboContent);
		assertEquals(subject + "\n...\nshareMediaType=2&d=7", cut.getText().toString());
	}
}

/*
 * Robolectric tests of the library picture viewer, opened as a user reaches it: MainActivity is
 * built, its library pictures button is clicked, and the intent that click records is used to
 * build BestBeautifulLibImageActivity. Each ViewPager page is a fragment whose arguments carry its
 * position, and page() selects a position, lets loading settle and returns that fragment's view.
 * The tests check poster texts and images, bar animations driven by the main looper clock, praise
 * with sign-in and the result returned on back, and saving a picture into the home folder's photo
 * directory.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.gartetor.Launch;
import com.gartetor.school.LoginActivity;
import com.superlib.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BestBeautifulLibImageActivityTest {
	/**
	 * Rebuilt before each test and swapped for the recreated activity in the rotation test, so
	 * page() searches the instance that is current.
	 */
	private BestBeautifulLibImageActivity screen;

	@Before
	public void openFromTheLauncher() throws Exception {
		StubServer.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> button = new ArrayList<View>();
		// findViewsWithText gathers every view showing the label; the first match is the one
		// clicked.
		main.getWindow().getDecorView().findViewsWithText(button, main.getString(R.string.library_pictures), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		// The click only records the next intent in the shadow, so the viewer is built from that
		// intent to receive the extras the launcher sets.
		screen = Robolectric.buildActivity(BestBeautifulLibImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Launch.settle();
	}

	private View page(int position) throws Exception {
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position);
		// Settling after setCurrentItem lets the adapter create the fragment and its content load
		// before the search below.
		Launch.settle();
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			// Fragments not yet created are skipped by the null check; if no fragment carries the
			// position argument, the page was never built and the test fails with no page and the
			// number.
			if (fragment != null && fragment.getArguments().getInt("position") == position) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page " + position);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Advances the main looper clock by one second, so delayed main-thread work posted within
		// it runs, such as the bar animations checked after taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aTurnedScreenShowsThePostersAgain() throws Exception {
		ActivityController<BestBeautifulLibImageActivity> turned = Robolectric
				.buildActivity(BestBeautifulLibImageActivity.class, screen.getIntent()).setup();
		Launch.settle();
		// recreate destroys and rebuilds the activity as a configuration change does; the first
		// page of the new instance must show the same poster again.
		turned.recreate();
		Launch.settle();
		screen = turned.get();
		assertEquals("来自：Jilin University   alice", text(page(0), R.id.tvFrom));
	}

	@Test
	public void showsThePostersPageByPage() throws Exception {
		View first = page(0);
		assertEquals("来自：Jilin University   alice", text(first, R.id.tvFrom));
		assertEquals("编号：0001", text(first, R.id.tvNum));
		assertEquals("The reading room at dawn.", text(first, R.id.tvContent));
		assertNotNull(((android.widget.ImageView) first.findViewById(R.id.imageView)).getDrawable());
		// Five pages exist at first; after moving to page 2 the count is expected to be ten, so
		// reaching later pages makes the adapter load more.
		assertEquals(5, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());

		// a tap on the picture fades the bars; the text button slides the bottom bar
		View photo = first.findViewById(R.id.imageView);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap on the picture rather than a
		// drag.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals(View.GONE, first.findViewById(R.id.rlTopBar).getVisibility());
		ViewGroup.MarginLayoutParams bar = (ViewGroup.MarginLayoutParams) first.findViewById(R.id.rlBottomBar).getLayoutParams();
		// The LayoutParams object is read once and checked again after the click, so the
		// negative-margin assertion relies on the animation changing this same object.
		assertEquals(0, bar.bottomMargin);
		first.findViewById(R.id.ivContent).performClick();
		idle();
		assertTrue(bar.bottomMargin < 0);

		first.findViewById(R.id.ivShare).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Page 2 has no picture, so its text shows in the centre field and the save button is
		// hidden.
		View textOnly = page(2);
		assertEquals("Students on the library steps.", text(textOnly, R.id.tvCenter));
		assertEquals(View.GONE, textOnly.findViewById(R.id.ivSave).getVisibility());
		assertEquals(10, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void praiseAsksForSignInThenCountsOnceAndBackTellsIt() throws Exception {
		View second = page(1);
		second.findViewById(R.id.ivPraise).performClick();
		// Praise while signed out starts LoginActivity for a result and leaves the count at 18.
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals("18", text(second, R.id.tvPraise));

		// The login screen is built from that intent and signed in; its result is not fed back to
		// the viewer before the next praise tap.
		Activity login = Robolectric.buildActivity(LoginActivity.class, signIn.intent).setup().get();
		((EditText) login.findViewById(R.id.etName)).setText("dora");
		login.findViewById(R.id.btnLogin).performClick();
		second.findViewById(R.id.ivPraise).performClick();
		Launch.settle();
		assertEquals("19", text(second, R.id.tvPraise));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		// A second praise by the same user keeps the count at 19 and shows the already-praised
		// toast instead.
		second.findViewById(R.id.ivPraise).performClick();
		Launch.settle();
		assertEquals("19", text(second, R.id.tvPraise));
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		// Back puts the praised page's position and addToGood into the result intent.
		screen.onBackPressed();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(1, result.getIntExtra("position", -1));
		assertTrue(result.getBooleanExtra("addToGood", false));
	}

	@Test
	public void saveCopiesTheLoadedPictureIntoThePhotoFolder() throws Exception {
		View noSchool = page(4);
		noSchool.findViewById(R.id.ivSave).performClick();
		// The file name joins school, user and number with underscores; this poster has no school,
		// so the name starts with the text null.
		File saved = new File(ConstantModule.homeFolder, "beautiful_library_photo/null_erin_0005.jpg");
		assertTrue(saved.isFile());
		assertEquals("图片已成功保存为" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveSaysSoWhenThePictureIsNotThere() throws Exception {
		// Page 3's picture is not available, so save toasts the no-picture message and no file
		// with that poster's name is written.
		View gone = page(3);
		gone.findViewById(R.id.ivSave).performClick();
		assertEquals("暂无图片", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(ConstantModule.homeFolder, "beautiful_library_photo/Wuhan University_dave_0004.jpg").exists());
	}
}

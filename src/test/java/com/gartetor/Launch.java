package com.gartetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.ui.MainActivity;
import com.superlib.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stub server, launches the launcher activity as Android would and
 * prints what each screen shows. -Dclick="A,B" taps the views showing those texts in turn.
 * Its static helpers drive the screens in the tests the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * The screens list is a stack, with the one on top last.
	 */
	@Test
	public void start() throws Exception {
		StubServer.start();
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(launcher());
		print(screens.get(0));
		// An empty click property gives one empty label, which is skipped.
		for (String label : System.getProperty("click", "").split(",")) {
			if (!label.trim().isEmpty()) {
				System.out.println("> tap \"" + label.trim() + "\"");
				Activity next = tap(screens.get(screens.size() - 1), label.trim());
				if (next != null) {
					screens.add(next);
				}
				// Screens that finished after the tap are popped, each handing its result to its
				// caller; the launcher is never popped.
				while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) {
					returnResult(screens.remove(screens.size() - 1));
				}
				print(screens.get(screens.size() - 1));
			}
		}
	}

	/** The launcher activity, started as Android starts it. */
	public static Activity launcher() throws InterruptedException {
		// ACTION_MAIN with CATEGORY_LAUNCHER matches a start from the home screen.
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		settle();
		return main;
	}

	/**
	 * Taps the view showing the text (in a dialog or menu first) as a finger would: the tap goes to
	 * the nearest clickable view or list row around it. Returns the screen it opens, if any.
	 */
	public static Activity tap(Activity screen, String text) throws Exception {
		// A dialog or menu showing over the screen is searched instead of the screen under it.
		View view = find(windowOnTop(screen), text);
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\": " + texts(screen));
		}
		// Walks up to the first clickable ancestor. A list met on the way gets an item click at
		// that row's position instead.
		while (!view.isClickable() && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				settle();
				return next(screen);
			}
			view = parent;
		}
		// Reached when a clickable view is found or no parent is a View; the last view is clicked
		// either way.
		view.performClick();
		settle();
		return next(screen);
	}

	/** The screen that started each screen started for a result. */
	private static final Map<Activity, Activity> CALLERS = new HashMap<Activity, Activity>();

	/** Hands the result of a finished screen started for one to the screen that started it, as Android does. */
	public static void returnResult(Activity finished) throws InterruptedException {
		Activity caller = CALLERS.remove(finished);
		if (caller != null) {
			// The finished screen's intent tells which startActivityForResult call this result
			// answers.
			shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
			settle();
		}
	}

	/** The next screen the activity started, started as Android would; null if none. */
	public static Activity next(Activity from) throws Exception {
		// Peeked rather than taken; the filterEquals check below confirms it describes the same
		// start as the intent taken next.
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		Intent next = shadowOf(from).getNextStartedActivity();
		// An implicit intent is made explicit only when it resolves to an activity of this app;
		// any other target counts as handing over to another app.
		if (next != null && next.getComponent() == null && next.resolveActivity(from.getPackageManager()) != null
				&& next.resolveActivity(from.getPackageManager()).getPackageName().equals(from.getPackageName())) {
			next.setComponent(next.resolveActivity(from.getPackageManager()));
		}
		if (next != null && next.getComponent() == null) {
			System.out.println("   (hands over to another app: " + next + ")");
		}
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// Built with the intent it was sent, so the new screen reads its extras.
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// A negative request code asks for no result, so only a start with a code of 0 or more
		// matching this intent is recorded as a caller.
		if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
			shadowOf(screen).setCallingActivity(from.getComponentName());
			CALLERS.put(screen, from);
		}
		settle();
		return screen;
	}

	/** Lets the app's background work end and its answers reach the screen. */
	public static void settle() throws InterruptedException {
		// 20 rounds of 50 ms on the main looper plus 50 ms of real sleep, about 1 s of each, let
		// background threads finish and post back; the last idle runs whatever is due now.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of the screen and of a dialog or menu shown over it. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		View top = windowOnTop(activity);
		// The overlay is skipped when it is the screen itself, so texts are not listed twice.
		if (top != activity.getWindow().getDecorView()) {
			collect(top, texts);
		}
		return texts;
	}

	private static View windowOnTop(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only when its context wraps this activity, so a dialog of another screen
		// is ignored.
		if (dialog != null && dialog.isShowing() && dialog.getContext() instanceof ContextWrapper
				&& ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
			return dialog.getWindow().getDecorView();
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup counts only when its content was inflated with this activity.
		if (popup != null && popup.isShowing() && popup.getContentView().getContext() == activity) {
			return popup.getContentView();
		}
		return activity.getWindow().getDecorView();
	}

	private static void collect(View view, List<String> texts) {
		// Hidden subtrees are skipped, so only texts a user could see are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static View find(View view, String text) {
		// Hidden views cannot be tapped, so they are never matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the exact text or the content description; the first match in depth-first order
		// wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		for (String text : texts(screen)) {
			System.out.println("   " + text);
		}
	}
}

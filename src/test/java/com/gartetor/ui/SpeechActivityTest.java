/*
 * Robolectric tests of the voice input screen, opened for a result from a plain Activity as a
 * caller opens it. Words are fed through SpeechRecognizer.getRecognizer().hear() as recognizer
 * JSON, and the main looper clock is advanced so the screen's timed steps run. Partial words
 * appear in tvContent, a result flagged as last finishes the screen with the joined text, silence
 * leaves a hint, and without network nothing is shown.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.gartetor.document.SpeechInfo;
import com.iflytek.cloud.SpeechRecognizer;
import com.superlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
	/**
	 * Two results in the recognizer's JSON form; ls is false here and true in WEATHER_LAST, so
	 * TODAY only adds its word while WEATHER_LAST ends recognition.
	 */
	private static final String TODAY = "{\"sn\":1,\"ls\":false,\"bg\":0,\"end\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"今天\",\"sc\":0}]}]}";
	private static final String WEATHER_LAST = "{\"sn\":2,\"ls\":true,\"bg\":0,\"end\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"天气\",\"sc\":0}]}]}";

	/** Opened for a result as the scholarship channel's microphone opens it. */
	private static SpeechActivity open() {
		Activity channel = Robolectric.buildActivity(Activity.class).setup().get();
		// Starting for a result with request code 100 lets the shadow hand back the exact intent,
		// so SpeechActivity is built as the caller launched it.
		channel.startActivityForResult(new Intent(channel, SpeechActivity.class), 100);
		SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class,
				shadowOf(channel).getNextStartedActivityForResult().intent).setup().get();
		// Idles 200 ms so the work the screen posts during setup runs before a test feeds words.
		idle(Duration.ofMillis(200));
		return speech;
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static TextView content(SpeechActivity speech) {
		return (TextView) speech.findViewById(R.id.tvContent);
	}

	@Test
	public void theWordsHeardAreShownAndReturnedToTheCaller() throws Exception {
		SpeechActivity speech = open();
		SpeechRecognizer.getRecognizer().hear(TODAY);
		idle(Duration.ofMillis(10));
		assertEquals("今天", content(speech).getText().toString());

		SpeechRecognizer.getRecognizer().hear(WEATHER_LAST);
		// Two seconds of looper time let the last result end the screen, returning RESULT_OK with
		// the joined words in result and a SpeechInfo in parcelObject.
		idle(Duration.ofSeconds(2));
		assertTrue(speech.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(speech).getResultCode());
		Intent result = shadowOf(speech).getResultIntent();
		assertEquals("今天天气", result.getStringExtra("result"));
		assertNotNull((SpeechInfo) result.getSerializableExtra("parcelObject"));
	}

	@Test
	public void nothingHeardSaysSoAndEndReturnsNothing() {
		SpeechActivity speech = open();
		// Five seconds with no words must set the not-recognized hint while keeping the screen
		// open.
		idle(Duration.ofSeconds(5));
		assertEquals("未识别出您的语音。", content(speech).getHint().toString());
		assertFalse(speech.isFinishing());

		// Ending after hearing nothing finishes with RESULT_CANCELED and no words.
		speech.findViewById(R.id.btnEndSpeech).performClick();
		idle(Duration.ofSeconds(1));
		assertTrue(speech.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(speech).getResultCode());
	}

	@Test
	public void withoutNetworkItSaysSoAndDoesNotListen() throws Exception {
		// With no active network, the hint shows the no-network text, and a later last result must
		// leave the content empty and the screen open.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SpeechActivity speech = open();
		assertEquals("没有网络", content(speech).getHint().toString());

		SpeechRecognizer.getRecognizer().hear(WEATHER_LAST);
		idle(Duration.ofSeconds(1));
		assertEquals("", content(speech).getText().toString());
		assertFalse(speech.isFinishing());
	}
}

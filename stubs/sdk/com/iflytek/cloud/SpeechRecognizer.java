package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek's cloud speech recognizer (com.iflytek.cloud; the SDK is on no registry and its
 * cloud is not rebuilt). There is no microphone or cloud behind it: it hears nothing unless hear() hands
 * it results, as iFlytek's result JSON. Like iFlytek, a session in which nothing is heard within
 * "vad_bos" milliseconds ends with error 10118.
 */
public class SpeechRecognizer {
	private static SpeechRecognizer recognizer;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;
	private final Runnable nothingHeard = new Runnable() {
		@Override
		public void run() {
			RecognizerListener l = listener;
			end();
			l.onError(new SpeechError(10118, "您好像没有说话哦"));
		}
	};

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		recognizer = new SpeechRecognizer();
		initListener.onInit(0);
		return recognizer;
	}

	/** The recognizer last created, or null. */
	public static SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void startListening(RecognizerListener listener) {
		end();
		this.listener = listener;
		listener.onBeginOfSpeech();
		String wait = params.get("vad_bos");
		handler.postDelayed(nothingHeard, wait == null ? 5000 : Integer.parseInt(wait));
	}

	/**
	 * What the recognizer hears, while it listens: each result (iFlytek's JSON) goes to the listener; the
	 * one marked "ls":true is the last and ends the session after the end of speech.
	 */
	public void hear(String... results) throws JSONException {
		for (String result : results) {
			if (listener == null) {
				return;
			}
			handler.removeCallbacks(nothingHeard);
			RecognizerListener l = listener;
			boolean last = new JSONObject(result).optBoolean("ls");
			if (last) {
				end();
				l.onEndOfSpeech();
			}
			l.onResult(new RecognizerResult(result), last);
		}
	}

	private void end() {
		handler.removeCallbacks(nothingHeard);
		listener = null;
	}

	public void stopListening() {
		end();
	}

	public void cancel() {
		end();
	}

	public void destroy() {
		end();
		if (recognizer == this) {
			recognizer = null;
		}
	}
}

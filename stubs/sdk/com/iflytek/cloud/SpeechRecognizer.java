/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * The recognizer; it also holds what the microphone hears (see hear).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	// What the microphone hears: one entry per listening, taken in turn
	private static final LinkedList<String> heard = new LinkedList<String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Parameters are only stored and never read, unlike the SDK, where they choose engine,
	 * language, silence limits and audio saving.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listening;

	/**
	 * The microphone's part (made only by a test or a run): the words that the next listening
	 * hears. Words apart by blanks come back as separate words of one result.
	 */
	public static void hear(String words) {
		synchronized (heard) {
			heard.add(words);
		}
	}

	/** Answers on the main thread, as the service does: the listener is told it is ready. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.main.post(new Runnable() {
			public void run() {
				listener.onInit(ErrorCode.SUCCESS);
			}
		});
		return recognizer;
	}

	/** Keeps a parameter; PARAMS with null clears them all. There is one engine and one result form (json). */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	/**
	 * Listens once: on the main thread the listener hears the begin, then either the heard words
	 * as one last result and the end, or, with nothing heard, an error. cancel() drops it.
	 */
	public int startListening(final RecognizerListener listener) {
		final String words;
		synchronized (heard) {
			words = heard.poll();
		}
		listening = listener;
		// No audio is taken and onVolumeChanged never fires; the SDK reports volume while
		// recording and may send several partial results.
		main.post(new Runnable() {
			public void run() {
				if (listening != listener) {
					return;
				}
				listening = null;
				listener.onBeginOfSpeech();
				if (words == null || words.trim().isEmpty()) {
					listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "没有听到说话"));
					return;
				}
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(result(words)), true);
			}
		});
		return ErrorCode.SUCCESS;
	}

	// The service's JSON form of one last result: each word a "ws" entry with one candidate "cw"
	private static String result(String words) {
		try {
			JSONArray ws = new JSONArray();
			for (String w : words.trim().split("\\s+")) {
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w))));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void cancel() {
		listening = null;
	}

	public boolean destroy() {
		listening = null;
		return true;
	}
}

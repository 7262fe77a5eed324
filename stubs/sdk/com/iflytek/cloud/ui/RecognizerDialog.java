/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * The dictation dialog: it listens once and hands the result to its listener.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {
	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Listens once through its recognizer; the result or the error goes to the listener set now. */
	public void show() {
		// No window is shown and listening starts at once, unlike the SDK's dialog, which displays
		// its own listening screen.
		final RecognizerDialogListener to = listener;
		recognizer.startListening(new RecognizerListener() {
			public void onVolumeChanged(int volume, byte[] data) {
			}

			public void onResult(RecognizerResult results, boolean isLast) {
				to.onResult(results, isLast);
			}

			public void onEndOfSpeech() {
			}

			public void onBeginOfSpeech() {
			}

			public void onError(SpeechError error) {
				to.onError(error);
			}

			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		});
	}
}

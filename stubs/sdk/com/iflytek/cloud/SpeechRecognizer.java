/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served).
 * Compile-level only for now; its behaviour comes with the input tab.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
	}

	public boolean destroy() {
		return true;
	}
}

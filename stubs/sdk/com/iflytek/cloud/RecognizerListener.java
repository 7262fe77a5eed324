/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * The recognizer's listener (SpeechRecognizer.startListening): begin, result, end, error.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onVolumeChanged(int volume, byte[] data);

	void onResult(RecognizerResult results, boolean isLast);

	void onEndOfSpeech();

	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

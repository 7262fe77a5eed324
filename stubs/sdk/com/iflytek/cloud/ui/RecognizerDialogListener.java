/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served).
 * Compile-level only for now; its behaviour comes with the input tab.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}

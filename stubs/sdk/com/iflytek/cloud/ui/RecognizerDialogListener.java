/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * The dictation dialog's listener: result or error.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}

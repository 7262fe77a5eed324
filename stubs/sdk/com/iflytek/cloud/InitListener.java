/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * Told, once the recognizer or its dialog has started, whether it is ready (ErrorCode.SUCCESS).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

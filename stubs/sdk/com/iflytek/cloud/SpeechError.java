/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * An error that the recognizer or its dialog reports to its listener.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	/**
	 * Unlike the SDK's SpeechError, there is no getErrorCode; the code is only in the message.
	 */
	public SpeechError(int errorCode, String description) {
		super(description + " (" + errorCode + ")");
	}
}

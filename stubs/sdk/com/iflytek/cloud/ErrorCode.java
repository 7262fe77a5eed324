/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * The answer codes: SUCCESS, and the error that reports that nothing was heard.
 */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_NO_SPEECH = 1;
}

/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served).
 * Compile-level only for now; its behaviour comes with the input tab.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String result;

	public RecognizerResult(String result) {
		this.result = result;
	}

	public String getResultString() {
		return result;
	}
}

/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served here).
 * One result of the service in its JSON form ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"…"}]}]}).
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

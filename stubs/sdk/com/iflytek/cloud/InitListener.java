/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served).
 * Compile-level only for now; its behaviour comes with the input tab.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

/*
 * Stand-in for the speech SDK (a cloud service behind a microphone, not served).
 * Compile-level only for now; its behaviour comes with the input tab.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
	}
}

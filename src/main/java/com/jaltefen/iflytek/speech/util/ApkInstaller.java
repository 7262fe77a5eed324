package com.jaltefen.iflytek.speech.util;

import android.app.Activity;

public class ApkInstaller {
	public ApkInstaller(Activity activity) {
	}
}

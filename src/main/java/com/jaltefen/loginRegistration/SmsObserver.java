package com.jaltefen.loginRegistration;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

public class SmsObserver extends ContentObserver {
	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
	}
}

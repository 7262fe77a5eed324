package com.jaltefen.injector;

import android.app.Activity;

public class Injector {
	private Activity activity;

	private Injector(Activity activity) {
		this.activity = activity;
	}

	public static Injector get(Activity activity) {
		return new Injector(activity);
	}

	public void inject() {
	}
}

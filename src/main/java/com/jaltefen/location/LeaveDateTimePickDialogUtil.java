package com.jaltefen.location;

import android.app.Activity;
import android.widget.TextView;

public class LeaveDateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public LeaveDateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(TextView inputDate) {
	}
}

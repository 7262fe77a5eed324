/*
 * Watches the SMS store. Because the handler is also passed to super, onChange runs on that
 * handler's thread. Each change reads the newest inbox message and takes the first run of four to
 * six digits that stands alone. That code goes to the handler as a
 * RetrievePassWord.MSG_RECEIYED_CODE message whose obj is the code string.
 */
package com.jaltefen.loginRegistration;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：短信库有变化时读取最新收到的一条短信，取出验证码交给找回密码页面填入
 * */
public class SmsObserver extends ContentObserver {
	private Activity mActivity;
	private Handler mHandler;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Uri inbox = Uri.parse("content://sms/inbox"); // 收件箱
		// Sorting by date descending makes the first row the newest message, so only that one is
		// examined.
		Cursor c = mActivity.getContentResolver().query(inbox, new String[] { "body" }, null, null, "date desc");
		if (c == null) {
			return;
		}
		if (c.moveToFirst()) {
			String body = c.getString(c.getColumnIndex("body"));
			// The lookarounds forbid a digit on either side. In "code 4821, call 13900000001" only
			// 4821 matches, because the eleven-digit number contains no four-to-six-digit run that
			// stands alone.
			Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body); // 4到6位数字的验证码
			if (m.find()) {
				mHandler.obtainMessage(RetrievePassWord.MSG_RECEIYED_CODE, m.group()).sendToTarget();
			}
		}
		c.close();
	}
}

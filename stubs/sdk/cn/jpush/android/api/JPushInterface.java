/*
 * Stand-in for the push SDK's entry point (the SDK is not served in this form).
 * It holds the broadcast actions and extra that the app's receiver reads, and setAlias, which
 * answers on the main thread: 0 for a non-empty alias, ERROR_INVALID_ALIAS for an empty one.
 * No push service is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static final int ERROR_INVALID_ALIAS = 6003;

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		// Only an empty alias is refused and nothing is sent; the real SDK registers the alias
		// with its push service.
		final int code = TextUtils.isEmpty(alias) ? ERROR_INVALID_ALIAS : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, null);
			}
		});
	}
}

/*
 * Starts LocationServer whenever this receiver gets a broadcast, without checking the intent's
 * action.
 */
package com.jaltefen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intents = new Intent(context, LocationServer.class);
		context.startService(intents);

	}
}

/*
 * Receives push broadcasts from the JPush SDK and branches on the intent action. Custom messages
 * and notification arrivals are only logged; opening a notification starts MainActivity with an
 * "order" extra. Registration results are received without any action, and other actions are
 * logged as unhandled.
 */
package com.jaltefen.bottommy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.jaltefen.bottomNavigation.MainActivity;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras of the broadcast; read only in the custom-message branch for the message text.
		Bundle bundle = intent.getExtras();
		Log.d("MyReceiver", "onReceive - " + intent.getAction());
		 if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))//注册
		 {

	        	}
		 else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		 {//获取自定义消息
	        	System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	        	
	        }
		 else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) 
		 {
	        	System.out.println("收到了通知");
	        	
	        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))//接收点击后的消息
	        {
                System.out.println("用户点击打开了通知");
               //执行跳转操作
                Intent i=new Intent(context,MainActivity.class);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // one from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bund=new Bundle();
                // The extra's key and value are both "order"; MainActivity receives it as the hint
                // to show the order view.
                bund.putString("order", "order");
                i.putExtras(bund);
                context.startActivity(i);
                
            } else {
	            Log.d("MyReceiver", "Unhandled intent - " + intent.getAction());
	        }
	}
}

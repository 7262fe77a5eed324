/*
 * Splash screen that asks the server for its timestamp, app version and download url, and stores
 * them together with the local time. It then opens Login after two seconds and finishes. The delay
 * runs on a Timer thread and does not wait for the request.
 */
package com.jaltefen.main;

import android.content.Intent;
import android.os.Bundle;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.RequstGetHttp;
import com.jaltefen.startup.StartupUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面，2秒后进入登录页面。
 * */
public class Startup extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup); // 设置启动页面布局
		getAsync();
		// 两秒后进入登录页面
		final Intent i = new Intent(this, Login.class);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				startActivity(i);
				finish();
			}
		};
		// Fires once after 2000 ms; the Timer thread calls startActivity and finish directly.
		timer.schedule(task, 2000);
	}

	public void getAsync() {
		new RequstGetHttp(Startup.this, null, StartupUtil.getTIMESTAMP(), new RequstGetHttp.GetHttpClick() {

			@Override
			public void SetHttp(String result) {
				String timestamp = "";
				String version = "";
				String url = "";
				try {
					// All three keys are required; a missing one throws JSONException, and then
					// nothing is stored.
					JSONObject json = new JSONObject(result);					 
					timestamp = json.getString("timestamp");	//服务器时间
					version = json.getString("version");		//APK版本号
					url = json.getString("url");				//下载地址	
				} catch (JSONException e) {
					e.printStackTrace();
					return; // 读不出的回复不覆盖已保存的值
				}
				LocalStorageKeeper.keepString(Startup.this, "url", url);
				LocalStorageKeeper.keepString(Startup.this, "Time", timestamp);
				// Stored in the same step as the server time, so both values come from handling
				// the same reply.
				LocalStorageKeeper.keepString(Startup.this, "mTime", StartupUtil.getTimer()); // 记录当前时间戳
				LocalStorageKeeper.keepString(Startup.this, "mVersion", version); // 保存版本

			}
		});

	}

}

/*
 * Settings screen with three actions. Back finishes the screen. Change password opens
 * RetrievePassWord with a slide animation. Logout clears local storage, finishes every activity
 * registered with MyApplication and starts Login. This screen registers itself in onCreate, so the
 * logout also closes it.
 */
package com.jaltefen.bottomNavigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltefen.location.MyApplication;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.loginRegistration.RetrievePassWord;
import com.jaltefen.sharePreference.LocalStorageKeeper;

/**
 * 设置界面：修改密码、退出登录
 */
public class My_setup extends BaseActivity implements View.OnClickListener {

	private RelativeLayout my_setup_back;// 返回
	private TextView updata_password;// 修改密码
	private Button my_set_cancellation;// 退出登录
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		// Registration puts this screen in the list that finishAllActivity walks, so a logout
		// closes it along with the main screen.
		application.addActivity(this);
		setContentView(R.layout.my_setup);
		init();
	}

	public void init() {
		my_setup_back = (RelativeLayout) findViewById(R.id.my_setup_back);
		updata_password = (TextView) findViewById(R.id.updata_password);
		my_set_cancellation = (Button) findViewById(R.id.my_set_cancellation);
		my_setup_back.setOnClickListener(this);
		updata_password.setOnClickListener(this);
		my_set_cancellation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_setup_back:
			finish();
			break;
		case R.id.updata_password:// 修改密码
			Intent password = new Intent(My_setup.this, RetrievePassWord.class);
			startActivity(password);
			// Has to come straight after startActivity so that it applies to this transition.
			overridePendingTransition(R.drawable.push_left_in, R.drawable.push_left_out);
			break;
		case R.id.my_set_cancellation:// 退出登录：清除本地数据，关闭所有界面，回到登录
			// Order matters: stored data such as delivery_id is removed first, then all registered
			// screens are finished, and only then is Login started, so nothing opened earlier
			// stays behind Login.
			LocalStorageKeeper.clear(My_setup.this);
			application.finishAllActivity();
			Intent login = new Intent(My_setup.this, Login.class);
			startActivity(login);
			break;
		default:
			break;
		}
	}
}

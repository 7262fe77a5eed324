/*
 * Activity that shows the delivery person's balance in a WebView. In onCreate it builds a request
 * URL from the host and the money path, with delivery_id and timestamp added through
 * StartupUtil.getUrl, and loads that URL. Tapping the back area finishes the activity.
 */
package com.jaltefen.bottomNavigation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现界面：网页显示配送员的余额
 */
public class MyTwoLayout extends BaseActivity implements View.OnClickListener {

	private RelativeLayout my_money_bakc;// 返回
	private WebView my_money_webview;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Built once when the activity is constructed, from StartupUtil's static host and path
	 * getters.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getMyMoney();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_two_money);
		my_money_bakc = (RelativeLayout) findViewById(R.id.my_money_bakc);
		my_money_webview = (WebView) findViewById(R.id.my_money_webview);
		my_money_bakc.setOnClickListener(this);
		// Without a WebViewClient, followed links would leave the WebView for another app.
		my_money_webview.setWebViewClient(new WebViewClient());// 在本界面内打开链接
		// Cleared before filling, so only delivery_id and timestamp go into the URL.
		map.clear();
		StartupUtil su = new StartupUtil();
		String time = su.TimeStamp(this);
		String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
		map.put("delivery_id", delivery_id);
		map.put("timestamp", time);
		String mUrl = su.getUrl(map, url);
		Log.i("TAG", mUrl);
		my_money_webview.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_money_bakc:
			finish();
			break;
		default:
			break;
		}
	}
}

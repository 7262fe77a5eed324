/*
 * Activity that shows the notice page in a WebView. It reads the URL saved under "notify_url" in
 * LocalStorageKeeper and loads it once in onCreate. Tapping the back area finishes the activity.
 */
package com.jaltefen.bottomNavigation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jaltefen.sharePreference.LocalStorageKeeper;

/**
 * 公告页：打开登录时保存的公告地址（notify_url）
 * */
public class RecordedSingle_NotifyWebView extends BaseActivity implements View.OnClickListener {
	private RelativeLayout recordedsingle_back;// 返回
	private WebView recordedsingle_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordedsingle_notify_webview);
		recordedsingle_back = (RelativeLayout) findViewById(R.id.recordedsingle_back);
		recordedsingle_web = (WebView) findViewById(R.id.recordedsingle_web);
		recordedsingle_back.setOnClickListener(this);
		// 公告里的链接也在本页打开
		recordedsingle_web.setWebViewClient(new WebViewClient());
		// Loaded only in onCreate; coming back to the screen does not reload the page.
		recordedsingle_web.loadUrl(LocalStorageKeeper.select(this, "notify_url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordedsingle_back:
			finish();
			break;

		default:
			break;
		}
	}
}

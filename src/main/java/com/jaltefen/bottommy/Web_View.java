/*
 * Shows a web page inside the app. The start URL is built from StartupUtil's host and path plus
 * delivery_id and timestamp parameters. A spinner dialog covers each page load: every load goes
 * through loadurl, which posts message 0 to mHandler to show the dialog, and the chrome client
 * posts 1 at full progress to hide it. Back steps through the WebView history before asking
 * whether to leave.
 */
package com.jaltefen.bottommy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;

public class Web_View extends BaseActivity implements View.OnClickListener {
	private RelativeLayout my_webview_bakc;//退出
	private WebView my_webview;
	private ProgressDialog pd;
	/**
	 * Query parameters for the start URL; onCreate clears and refills them before getUrl combines
	 * them with url.
	 */
	Map<String, String> map = new HashMap<String, String>();
	String url = StartupUtil.getHOST() + StartupUtil.getMyWebview();
	// 选择文件
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * A file-chooser result reaches mUploadMessage only when it comes back with this request code.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	
	/**
	 * Created in init; loadurl posts to it, so init must run before any load.
	 */
	private Handler mHandler;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result stays null when the chooser was cancelled or returned no intent, and null
		// still answers the callback. The callback is then cleared so it fires only once.
		if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		init();
		StartupUtil su = new StartupUtil();
		map.clear();
		String time = su.TimeStamp(this);
		String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
		map.put("delivery_id", delivery_id);
		map.put("timestamp", time);
		String mUrl = su.getUrl(map, url);
		Log.i("TAG", mUrl);
		loadurl(my_webview, mUrl);

	}

	@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
	public void init() {
		my_webview_bakc = (RelativeLayout) findViewById(R.id.my_webview_bakc);
		my_webview = (WebView) findViewById(R.id.my_webview);
		my_webview_bakc.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 0 shows the spinner and 1 only hides it, so the same dialog can be shown
				// again for the next page.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		my_webview.getSettings().setJavaScriptEnabled(true);
		my_webview.addJavascriptInterface(new WebHost(this), "js");
		my_webview.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		my_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		my_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link followed in the page loads in this WebView through loadurl, so the
				// spinner appears for it too. Returning true marks the load as handled here.
				loadurl(view, url);
				return true;
			}
		});

		my_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress)// 当WebView加载一个网页的时候，onProgressChanged(WebView
																		// view,
																		// int
																		// newProgress)
																		// 将被调用。newProgress的值在0到100之间
			{
				// Progress runs from 0 to 100; only completion hides the spinner.
				if (progress == 100) {
					mHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_webview_bakc:
			ConfirmExit();
			break;

		default:
			break;
		}
	}

	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出页面?");
		// The positive button's listener is empty, so it just closes the dialog; the negative
		// button finishes the activity.
		ad.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
				Web_View.this.finish();
			}
		});
		ad.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back walks the page history first and asks to leave only on the first page; either way
		// the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && my_webview.canGoBack()) {
			my_webview.goBack();// 返回前一个页面
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
		} else {
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}

	//页面载入完只是隐藏了进度框，界面销毁时把它关掉，免得窗口泄漏
	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	public void loadurl(WebView view, String url) {
		mHandler.sendEmptyMessage(0);
		view.loadUrl(url);// 载入网页
	}
}

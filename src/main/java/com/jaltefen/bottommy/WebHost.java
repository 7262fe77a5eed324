package com.jaltefen.bottommy;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;

/**
 * Object exposed to WebView page script. Its annotated methods are callable from JavaScript.
 */
public class WebHost extends BaseActivity {
	public Context context;
	public WebHost(Context context)
	{
		this.context=context;
	}
	
	@JavascriptInterface
	public void acllJs()//js跳转页面
	{
		// Launched, and its transition set, through the context passed to the constructor (the
		// running Web_View), not through this instance, which is never attached.
		Intent i=new Intent(context,WebSubmitInformation.class);
		context.startActivity(i);
		((BaseActivity) context).overridePendingTransition(R.drawable.push_left_in,R.drawable.push_left_out);
	}
	
	
}

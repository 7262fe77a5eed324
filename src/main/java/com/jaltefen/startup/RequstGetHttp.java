/*
 * Starts a GET request as soon as an instance is constructed. The URL is the host plus path,
 * rewritten by StartupUtil.getUrl when params are given. The response body is decoded as UTF-8 and
 * handed to the GetHttpClick callback.
 */
package com.jaltefen.startup;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.myApplication.RequstUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;

/**
 * GET 请求 HOST + path（有参数时签名），返回内容交给 GetHttpClick
 * */
public class RequstGetHttp {

	public interface GetHttpClick {
		void SetHttp(String result);
	}

	public RequstGetHttp(Context context, Map<String, String> params, String path, final GetHttpClick click) {
		String url = StartupUtil.getHOST() + path;
		if (params != null) {
			url = new StartupUtil().getUrl(params, url);
		}
		// Parameters travel only inside the URL built above, so no RequestParams are passed here.
		RequstUtils.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					click.SetHttp(new String(responseBody, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure only writes a log line and click is never called, so the caller gets
				// no answer at all for a failed request.
				Log.i("lly", "request failed: " + error);
			}
		});
	}
}

/*
 * Sends every GET request through one static AsyncHttpClient, so all callers share the same client
 * and its settings.
 */
package com.jaltefen.myApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：所有接口共用一个客户端
 * */
public class RequstUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}

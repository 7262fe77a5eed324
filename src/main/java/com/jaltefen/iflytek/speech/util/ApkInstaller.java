/*
 * The constructor accepts an Activity and keeps nothing; the class has no other members.
 */
package com.jaltefen.iflytek.speech.util;

import android.app.Activity;

/**
 * 语音组件的安装助手：输单页只创建它，不调用其他方法
 * */
public class ApkInstaller {
	public ApkInstaller(Activity activity) {
	}
}

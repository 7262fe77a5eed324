/*
 * Stores string and boolean values in one private SharedPreferences file named by NAME, opened
 * afresh from the given context on every call. Writes use commit, so they are stored before the
 * call returns.
 */
package com.jaltefen.sharePreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存：SharedPreferences 中保存的字符串和开关值
 * */
public class LocalStorageKeeper {
	private static final String NAME = "delivery";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void keepString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	// 未保存过的键返回空字符串
	public static String select(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void keepBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean selectBoolean(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	public static void clear(Context context) {
		// Removes every key. Afterwards select gives the empty string and selectBoolean gives
		// false for any key, which is what the log-out test checks for.
		preferences(context).edit().clear().commit();
	}
}

/*
 * Dictation result parser with a single static method.
 */
package com.jaltefen.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听写结果解析
 * */
public class JsonParser {
	/**
	 * 把一条听写结果（{"sn":1,"ls":true,"ws":[{"cw":[{"w":"…"}]}]}）里的词依次连起来，每个词取第一个候选
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			// Each "ws" element contributes the "w" of its first "cw" entry. For example, two
			// words with first candidates "今天" and "好" give "今天好". Any parse error stops the loop
			// and returns whatever was appended so far, which may be empty.
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}

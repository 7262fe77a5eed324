/*
 * Holds the relative server paths of the delivery API behind static getters and builds signed
 * request URLs from a parameter map. getUrl calls genSig, which joins the sorted parameters with
 * concatParams, hashes them with MD5 and turns the digest into hex with byte2hex. getUrl then
 * URL-encodes the values and appends the query after the signature. genSig reads the map's
 * "timestamp" entry. TimeStamp builds such a value from the "Time" and "mTime" entries in
 * LocalStorageKeeper. The inner ElemeHelper signs with another layout, which appends a consumer
 * secret instead of prefixing a timestamp.
 */
package com.jaltefen.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.jaltefen.sharePreference.LocalStorageKeeper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartupUtil {
	// 服务器地址：系统属性 delivery.host，默认为正式服务器
	private static final String HOST = System.getProperty("delivery.host", "http://www.delivery-host.example/");
	/**
	 * Paths have no leading slash. The default HOST ends in '/', so HOST + path forms a full URL.
	 */
	private static final String TIMESTAMP = "index.php/delivery_app/get_timestamp";

	private static final String LOGIN = "index.php/delivery_app/login";
	private static final String SINGUP_SPINNER = "index.php/delivery_app/login/get_open_area";
	private static final String SINGUP = "index.php/delivery_app/login/sigup";// 注册接口
	private static final String CODE = "index.php/delivery_app/login/send_forget_msg";
	private static final String UPDATE_PASSWORD = "index.php/delivery_app/login/reset_password";
	private static final String LOCATION = "index.php/delivery_app/login/get_work_status";
	private static final String LOCATION_WORK = "index.php/delivery_app/login/upload_location";

	private static final String UPLOAD = "index.php/delivery_app/upload_order/get_order"; // 待上传列表
	private static final String UPLOAD_DELETE = "index.php/delivery_app/upload_order/del_order";
	private static final String SUBMITSERVICELOCATION = "index.php/delivery_app/upload_location";

	private static final String UPLOAD_SUBMIT_GETALL = "index.php/delivery_app/upload_order/get_all_shop_platform"; // 获取商铺、平台名称列表
	private static final String UPLOAD_SUBMIT = "index.php/delivery_app/upload_order/submit_upload";
	private static final String MY_WEBVIEW = "index.php/delivery_app/self_sign_work";

	private static final String ORDER_SUBMIT = "index.php/delivery_app/input_order/delived_and_done_order";
	private static final String ORDER_DELETE = "index.php/delivery_app/input_order/del_input_order";
	private static final String ORDER_INPUT = "index.php/delivery_app/input_order";// 向输单页面添加订单的接口
	/**
	 * This is the same path as ORDER_ONE_FIRST, so both getters return the identical string.
	 */
	private static final String ORDER_GETINPUT = "index.php/delivery_app/input_order/get_input_order";// 输单页面，第一次获取
	/**
	 * This is the same path as ORDER_PHONEs.
	 */
	private static final String ORDER_NOTICE = "index.php/delivery_app/input_order/phone_call";

	private static final String MY_GETALL = "index.php/delivery_app/my/get_income_count";
	private static final String MY_MONEY = "index.php/delivery_app/my/cash_and_return";// 提现接口
	private static final String ORTHER = "index.php/delivery_app/input_order/other_delivery_call";// 输单页面添加的其他配送的电话号码
	private static final String CHECK_LISTGET = "index.php/delivery_app/my/get_work_recode";
	private static final String GETQIN = "index.php/delivery_app/upload_order/get_new_qiniu_token";
	private static final String DAILY_ONE = "index.php/delivery_app/my/apply_leave";
	private static final String RECORD = "index.php/delivery_app/my/get_apply_leave";
	private static final String Invitation = "index.php/delivery_app/my/get_invate_code";
	private static final String INFORMATION = "index.php/delivery_app/self_sign_work/submit";

	private static final String GETADDMONEY = "index.php/delivery_app/my/get_add_money";
	private static final String GETMINMONEY = "index.php/delivery_app/my/get_min_money";
	private static final String ORDER_ONE_FIRST = "index.php/delivery_app/input_order/get_input_order";
	private static final String ORDER_PHONEs = "index.php/delivery_app/input_order/phone_call";
	private static final String CONTENT = "index.php/delivery_app/my/feedback";

	public String status;
	public String timestamp;
	public String version;
	public String url;

	public static String getMyMoney() {
		return MY_MONEY;
	}

	public static String getOrther() {
		return ORTHER;
	}

	public static String getOrderGetinput() {
		return ORDER_GETINPUT;
	}

	public static String getOrderPhones() {
		return ORDER_PHONEs;
	}

	public static String getOrderSubmit() {
		return ORDER_SUBMIT;
	}

	public static String getOrderNotice() {
		return ORDER_NOTICE;
	}

	public static String getOrderDelete() {
		return ORDER_DELETE;
	}

	public static String getOrderInput() {
		return ORDER_INPUT;
	}

	public static String getOrderOneFirst() {
		return ORDER_ONE_FIRST;
	}

	public static String getGetqin() {
		return GETQIN;
	}

	public static String getInformation() {
		return INFORMATION;
	}

	public static String getGetaddmoney() {
		return GETADDMONEY;
	}

	public static String getGetminmoney() {
		return GETMINMONEY;
	}

	public static String getRecord() {
		return RECORD;
	}

	public static String getDailyOne() {
		return DAILY_ONE;
	}

	public static String getContent() {
		return CONTENT;
	}

	public static String getInvitation() {
		return Invitation;
	}

	public static String getMyGetall() {
		return MY_GETALL;
	}

	public static String getCheckListget() {
		return CHECK_LISTGET;
	}

	public static String getMyWebview() {
		return MY_WEBVIEW;
	}
	public static String getUploadSubmit() {
		return UPLOAD_SUBMIT;
	}

	public static String getUploadSubmitGetall() {
		return UPLOAD_SUBMIT_GETALL;
	}

	public static String getUploadDelete() {
		return UPLOAD_DELETE;
	}

	public static String getUpload() {
		return UPLOAD;
	}

	public static String getSubmitservicelocation() {
		return SUBMITSERVICELOCATION;
	}

	public static String getLocationWork() {
		return LOCATION_WORK;
	}

	public static String getLocation() {
		return LOCATION;
	}

	public static String getCode() {
		return CODE;
	}

	public static String getUpdatePassword() {
		return UPDATE_PASSWORD;
	}

	public static String getSINGUP() {
		return SINGUP;
	}

	public static String getHOST() {
		return HOST;
	}

	public static String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public static String getLOGIN() {
		return LOGIN;
	}

	public static String getSINGUP_SPINNER() {
		return SINGUP_SPINNER;
	}

	public static String getTimer() {
		// Gives Unix time in whole seconds, because integer division drops the milliseconds. For
		// example, 12345678 ms gives "12345".
		Long tsLong = System.currentTimeMillis() / 1000;
		return tsLong.toString();
	}

	@SuppressLint("SimpleDateFormat")
	public static String time() {
		long currentTime = System.currentTimeMillis();
		// Uses the device's default time zone, so the date can differ from one computed in another
		// zone at the same moment.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}

	public String concatParams(Map<String, String> params) {

		// 将参数以参数名的字典顺序排序
		Object[] key_arr = params.keySet().toArray();
		// Keys are Strings, so Arrays.sort orders them by String.compareTo. Uppercase sorts before
		// lowercase, e.g. "B" before "a".
		Arrays.sort(key_arr);

		// 遍历排序后的字典，将所有参数按"key=value"格式拼接在一起
		String str = "";
		for (Object key : key_arr) {
			String val = params.get(key);
			// Values are appended unencoded, and a null value becomes the text "null".
			str += "&" + key + "=" + val;
		}
		// Removes only the leading '&', and an empty map yields "". Example: {b=2, a=1} gives
		// "a=1&b=2".
		return str.replaceFirst("&", "");
	}

	public String byte2hex(byte[] b) { // 二行制转字符串
		StringBuffer buf = new StringBuffer();
		for (int offset = 0; offset < b.length; offset++) {
			int value = (b[offset]);
			// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255.
			if (value < 0)
				value += 256;
			if (value < 16) {
				// Pads each byte to two lowercase hex digits, so byte 10 becomes "0a" and -1
				// becomes "ff". The output is always twice the array length.
				buf.append("0");
			}
			buf.append(Integer.toHexString(value));
		}
		return buf.toString();
	}

	public String genSig(String pathUrl, Map<String, String> params)
			throws NoSuchAlgorithmException {
		// If the "timestamp" key is missing, time is null, and string concatenation then writes
		// the prefix "null".
		String time = params.get("timestamp");
		String str = this.concatParams(params);
		// The timestamp enters the hash twice, once as the prefix and once inside the sorted
		// query. Example: path "p" with {timestamp=5, a=1} gives "5p?a=1&timestamp=5".
		str = time + pathUrl + "?" + str;
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so non-ASCII values are hashed as those
		// bytes. The result is 32 lowercase hex characters.
		return byte2hex(md.digest(str.getBytes()));
	}

	// Current server time estimated from the stored server/local time offset
	public String TimeStamp(Context context) {
		String timeStr = LocalStorageKeeper.select(context, "Time");
		String mTimeStr = LocalStorageKeeper.select(context, "mTime");
		String s;
		// If either stored value is absent or empty, the fixed string is returned instead of an
		// estimate.
		if (TextUtils.isEmpty(timeStr) || TextUtils.isEmpty(mTimeStr)) {
			s = "1111111111";					
		} else {
			int current = Integer.parseInt(getTimer());
			int savedTime = Integer.parseInt(timeStr);
			int mTime = Integer.parseInt(mTimeStr);
			// Adds the seconds elapsed since the stored mTime to the stored Time. Example:
			// Time=1000, mTime=900 and now=950 give 1050. Stored text that is not a number makes
			// parseInt throw NumberFormatException.
			s = String.valueOf((current - mTime) + savedTime);		
		}
		return s;	
	}

	public String getUrl(Map<String, String> par, String url) {
		String sig = "";
		try {
			// The signature covers the raw values, before the encoding below.
			sig = this.genSig(url, par);
		} catch (NoSuchAlgorithmException ex) {
			// If MD5 is unavailable, sig stays empty and the URL is still built with an empty
			// "sig=".
			ex.printStackTrace();
		}

		String tmp_string = null;
		Set<Map.Entry<String, String>> entryseSet = par.entrySet();
		for (Map.Entry<String, String> e : entryseSet) {
			// 含汉字或 & = 空格等保留字符的值都要编码（URLEncoder 原样保留的只有字母、数字和 . - * _）
			Pattern pattern = Pattern.compile("[^A-Za-z0-9._*-]");
			String temp = e.getValue();
			Matcher matcher = pattern.matcher(temp);
			if (matcher.find()) {
				try {
					tmp_string = URLEncoder.encode(e.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
				par.remove(par.keySet());
				// put replaces the value under the same key, so the caller's map is changed in
				// place and holds the encoded values afterwards.
				par.put(e.getKey(), tmp_string);
			}
		}

		String concat = this.concatParams(par);
		// sig always comes first, followed by the sorted parameters. Example: url "p" gives
		// "p?sig=<hash>&a=1&timestamp=5".
		return url + "?" + "sig=" + sig + "&" + concat;
	}

	/**
	 * This is an inner, non-static class, so an instance needs an enclosing StartupUtil. Its
	 * private helpers repeat the outer concatParams and byte2hex.
	 */
	class ElemeHelper {

		private String concatParams(Map<String, String> params) {

			// 将参数以参数名的字典顺序排序
			Object[] key_arr = params.keySet().toArray();
			Arrays.sort(key_arr);

			// 遍历排序后的字典，将所有参数按"key=value"格式拼接在一起
			String str = "";
			for (Object key : key_arr) {
				String val = params.get(key);
				str += "&" + key + "=" + val;
			}
			return str.replaceFirst("&", "");
		}

		private String byte2hex(byte[] b) { // 二行制转字符串
			StringBuffer buf = new StringBuffer();
			for (int offset = 0; offset < b.length; offset++) {
				int value = (b[offset]);
				if (value < 0) {
					value += 256;
				}
				if (value < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(value));
			}
			return buf.toString();
		}

		public String genSig(String pathUrl, Map<String, String> params,
				String consumerSecret) throws NoSuchAlgorithmException {

			String str = concatParams(params);

			// The secret is appended right after the last value with no separator, and unlike the
			// outer genSig there is no timestamp prefix. Example: path "p", {a=1} and secret "s"
			// give "p?a=1s".
			str = pathUrl + "?" + str + consumerSecret;

			MessageDigest md = MessageDigest.getInstance("MD5");
			// Produces the same lowercase MD5 hex form as the outer genSig, using the default
			// charset.
			return byte2hex(md.digest(str.getBytes()));

		};

	}

}

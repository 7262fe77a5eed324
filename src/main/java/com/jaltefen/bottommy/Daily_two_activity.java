/*
 * Submits a resignation record with apply_for set to 2 from a name, a reason and two picked times.
 * init routes the back area, the two time labels and the submit button to onClick. On submit, the
 * name and then the reason are checked before anything is sent. The shared map is then refilled,
 * turned into a URL by StartupUtil and sent as an async GET. Both callbacks re-enable the submit
 * button and report either the server's msg or a network error.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.DateTimePickDialogUtil;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 离职
 * 
 * 
 * 
 */
public class Daily_two_activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout daily_two_bakc;
	private EditText daily_two_edname;
	private EditText daily_two_edittext;
	private TextView two_time_daily;
	private TextView daily_two_time_daily;
	private Button daily_two_submit;
	/**
	 * Cleared at the start of each accepted submit. Only the seven keys put below are ever passed
	 * to getUrl.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Fixed at construction, so every picker on this screen opens at the same initial time string.
	 */
	private String timer = time();
	/**
	 * Shares the endpoint used by the leave and request screens. The apply_for code is what
	 * distinguishes this submission.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getDailyOne();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_two);
		init();
	}

	public void init() {
		daily_two_bakc = (RelativeLayout) findViewById(R.id.daily_two_bakc);
		daily_two_edname = (EditText) findViewById(R.id.daily_two_edname);
		daily_two_edittext = (EditText) findViewById(R.id.daily_two_edittext);
		daily_two_submit = (Button) findViewById(R.id.daily_two_submit);
		// two_time_daily becomes the start field and daily_two_time_daily the end field, per the
		// reads in the submit case.
		two_time_daily = (TextView) findViewById(R.id.two_time_daily);
		daily_two_time_daily = (TextView) findViewById(R.id.daily_two_time_daily);

		daily_two_submit.setOnClickListener(this);
		two_time_daily.setOnClickListener(this);
		daily_two_time_daily.setOnClickListener(this);
		daily_two_bakc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Case order in this switch does not matter; each id maps to exactly one branch.
		case R.id.two_time_daily:
			// 弹出一个选择拿时间的窗口
			DateTimePickDialogUtil dad = new DateTimePickDialogUtil(this,
					timer);
			dad.dateTimePicKDialog(two_time_daily);
			break;
		case R.id.daily_two_bakc:
			// 返回
			finish();
			break;
		case R.id.daily_two_time_daily:
			// 弹出一个选择拿时间的窗口
			DateTimePickDialogUtil da = new DateTimePickDialogUtil(this, timer);
			da.dateTimePicKDialog(daily_two_time_daily);
			break;
		case R.id.daily_two_submit:// 提交离职申请
			StartupUtil su = new StartupUtil();
			// The timestamp and delivery_id are read even if validation then fails, in which case
			// they go unused.
			String time = su.TimeStamp(this);
			String delivery_id = LocalStorageKeeper.select(this,
					"delivery_id");
			final String name = daily_two_edname.getText().toString().trim();// 姓名
			String reason = daily_two_edittext.getText().toString().trim();// 原因
			String start = two_time_daily.getText().toString().trim();// 开始时间
			String end = daily_two_time_daily.getText().toString().trim();// 终止时间

			// Checks run in order, so with both fields empty only the name prompt is shown. The
			// reason prompt appears once a name is entered.
			if (name.length() < 1) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			} else if (reason.length()<1) {
				Toast.makeText(this, "请输入离职原因", Toast.LENGTH_SHORT).show();
			}else{
				// Blocks repeat taps until a callback fires. onSuccess and onFailure both undo
				// this.
				daily_two_submit.setClickable(false);
			map.clear();
			map.put("delivery_id", delivery_id);
			 map.put("name", name);
			 map.put("apply_for", "2");// 等于一表示请假，等于2表示离职，等于3表示请示
			 map.put("reason", reason);
			 map.put("start", start);
			 map.put("end", end);
			 map.put("timestamp", time);
			 // The full request, including name and reason, is carried in the URL built from map,
			 // and the GET below passes no separate parameters.
			 String mUrl = su.getUrl(map, url);

			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
						
				@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String msg = "";
				try {
					// Any decoding or JSON error is printed and swallowed. msg remains empty and
					// an empty toast is shown.
					String result = new String(responseBody, "UTF-8");// 返回的数据
					JSONObject js = new JSONObject(result);
					msg = js.getString("msg");// json返回的信息
				} catch (Exception e) {
					e.printStackTrace();
				}
				daily_two_submit.setClickable(true);
				Toast.makeText(Daily_two_activity.this, msg,
						Toast.LENGTH_SHORT).show();
				}
			@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Runs on a failed status or a connection error, restoring the button
							// so the form can be resent.
							daily_two_submit.setClickable(true);
							Toast.makeText(Daily_two_activity.this, "提交失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
			}
			break;
		}
	}

	///把当前时间转换为想要的样式返回
	public String time() {
		// Formats in the default time zone with a 24-hour clock. For 7:05 am the time part reads
		// 07:05.
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}
}

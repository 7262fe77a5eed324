/*
 * Submits a request record with apply_for set to 3, built from a reason and two times picked
 * through DateTimePickDialogUtil. init routes the back area, both time labels and the submit
 * button to onClick. Submission follows the same steps as the other application screens: check the
 * reason, refill the shared map, build the URL through StartupUtil and send an async GET. The
 * disabled submit button is restored in either callback.
 */
package com.jaltefen.bottommy;

import android.annotation.SuppressLint;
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
 * 请示申请
 * 
 * 
 */
public class Daily_three_activity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout daily_three_bakc;
	private EditText adily_three_edittext;
	private Button daily_three_submit;
	private TextView three_time_daily;
	private TextView three_edittext_daily;
	/**
	 * Shared by every submit and cleared before being refilled. Stale keys from a previous
	 * submission therefore never reach getUrl.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Computed when the activity instance is created. Both pickers start from that moment even if
	 * the screen has been open for a while.
	 */
	private String timer = time();
	/**
	 * Same base URL as the leave and resignation screens. The server tells the records apart only
	 * by apply_for.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getDailyOne();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_three);
		init();
	}

	public void init() {
		daily_three_bakc = (RelativeLayout) findViewById(R.id.daily_three_bakc);
		three_edittext_daily = (TextView) findViewById(R.id.three_edittext_daily);
		adily_three_edittext = (EditText) findViewById(R.id.adily_three_edittext);
		three_time_daily = (TextView) findViewById(R.id.three_time_daily);
		daily_three_submit = (Button) findViewById(R.id.daily_three_submit);

		// Both time labels act as buttons that open pickers. The submit handler reads their final
		// text as the start and end values.
		three_time_daily.setOnClickListener(this);
		three_edittext_daily.setOnClickListener(this);
		daily_three_submit.setOnClickListener(this);
		daily_three_bakc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_three_bakc:
			// 返回
			finish();
			break;
		// The picker is seeded with the creation-time string and given the label to work on. A new
		// helper object is made on each tap, so nothing is kept between openings.
		case R.id.three_time_daily:
			// 弹出一个选择拿时间的窗口
			DateTimePickDialogUtil dad = new DateTimePickDialogUtil(this,
					timer);
			dad.dateTimePicKDialog(three_time_daily);
			break;
		// three_edittext_daily is declared as a TextView and used only as the end-time label, read
		// into end at submit.
		case R.id.three_edittext_daily:
			DateTimePickDialogUtil da = new DateTimePickDialogUtil(this, timer);
			da.dateTimePicKDialog(three_edittext_daily);
			break;
		case R.id.daily_three_submit:// 提交请示申请
			StartupUtil su = new StartupUtil();
			String start = three_time_daily.getText().toString().trim();// 开始时间
			String end = three_edittext_daily.getText().toString().trim();// 结束时间
			String reason = adily_three_edittext.getText().toString().trim();

			String delivery_id = LocalStorageKeeper.select(this,
					"delivery_id");
			// The timestamp and delivery_id are fetched before validation. They are discarded if
			// the reason turns out to be empty.
			String time = su.TimeStamp(this);
			// The reason is the only required field. The start and end labels are sent with
			// whatever text they hold.
			if (reason.length()<1) {
				Toast.makeText(this, "请填写原因", Toast.LENGTH_SHORT)
						.show();
			}else{
				// Disabling here prevents a second request while the first is in flight. Both
				// callbacks set it back to true.
				daily_three_submit.setClickable(false);
				map.clear();// 先进性清空
			 map.put("start", start);
			 map.put("end", end);
			 map.put("reason", reason);
			 map.put("timestamp", time);
			 map.put("apply_for", "3");
			 map.put("delivery_id", delivery_id);
						
			String mUrl = su.getUrl(map, url);
			// Sent asynchronously with null params, since every value is already encoded into mUrl
			// by getUrl.
			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
						
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String msg = "";
				try {
					// A body that is not JSON, or one without msg, lands in the catch. The toast
					// then shows an empty string.
					String result = new String(responseBody, "UTF-8");// 返回的数据
					JSONObject js = new JSONObject(result);
					msg = js.getString("msg");// json返回的信息
				} catch (Exception e) {
					e.printStackTrace();
				}
				daily_three_submit.setClickable(true);
				Toast.makeText(Daily_three_activity.this, msg,
				Toast.LENGTH_SHORT).show();
				}
				@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Any failure status or network error ends up here. The button is
							// released before the fixed error toast is shown.
							daily_three_submit.setClickable(true);
								Toast.makeText(Daily_three_activity.this, "提交失败，请检查网络",
										Toast.LENGTH_SHORT).show();
						}
					});
				}
			
			break;
		}
	}
	/**
	 * 把当前时间转换为想要的样式返回
	 */
	@SuppressLint("SimpleDateFormat") public String time() {
		// The pattern puts year, month and day before a 24-hour time. For 9:30 pm the time part is
		// 21:30.
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}
}

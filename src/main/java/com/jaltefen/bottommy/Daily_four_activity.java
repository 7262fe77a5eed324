/*
 * Form for applying with type 4, sent as apply_for. Tapping submit trims the typed reason and
 * rejects it if empty. Otherwise it disables the button, builds a GET request from a timestamp,
 * the stored delivery_id, the type and the reason, and sends it. Either handler shows a message
 * and turns the button back on, so only one submission is pending at a time.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

//日常事务的成为城市经理申请界面
public class Daily_four_activity extends BaseActivity implements View.OnClickListener{
	private EditText daily_four_edittext;
	private RelativeLayout daily_four_bakc;
	private Button daily_four_submit;
	
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Request address; the kind of application is chosen by the apply_for parameter, not by the
	 * address.
	 */
	private String url = StartupUtil.getHOST()
			+ StartupUtil.getDailyOne();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_four);
		
		init();
	}
	//初始化控件，实例化
	public void init() {
		daily_four_bakc = (RelativeLayout) findViewById(R.id.daily_four_bakc);
		daily_four_edittext = (EditText) findViewById(R.id.daily_four_edittext);
		daily_four_submit = (Button) findViewById(R.id.daily_four_submit);
		daily_four_submit.setOnClickListener(this);
		daily_four_bakc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_four_bakc:
			finish();
			break;
		case R.id.daily_four_submit:
			String reason = daily_four_edittext.getText().toString().trim();
			// The reason is trimmed first, so input made only of spaces is rejected the same as
			// empty input.
			if (0 >= reason.length()) {
				Toast.makeText(Daily_four_activity.this, "理由不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Turning clicks off stops repeated submissions while the request is pending; both
			// handlers turn them back on.
			daily_four_submit.setClickable(false);
			// Cleared before each submission so the map holds only this request's four parameters.
			map.clear();
			StartupUtil su = new StartupUtil();
			String time = su.TimeStamp(this);
			String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
			map.put("timestamp", time);
			map.put("delivery_id", delivery_id);
			// 申请类型 1为请假，2为离职记录, 3为调店， 4为申请成为城市经理，非负数整型
			//例如这里就是申请城市经理
			map.put("apply_for", "4");
			map.put("reason", reason);
			String mUrl = su
					.getUrl(map, url);
			// The server's msg is shown whatever it says; if the body is not JSON or lacks msg,
			// msg stays empty and an empty toast appears.
			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String msg = "";
					try {
					String result = new String(responseBody, "UTF-8");
					
					JSONObject json = new JSONObject(result);
					 msg = json.getString("msg");

					} catch (Exception e) {
						e.printStackTrace();
					
					}
					
					Toast.makeText(Daily_four_activity.this, msg, Toast.LENGTH_SHORT)
					.show();
					daily_four_submit.setClickable(true);

				}

				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Turning the button back on after a failure lets the user retry with the same
					// reason.
					daily_four_submit.setClickable(true);
					Toast.makeText(Daily_four_activity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			});
			
			break;
		}
		
	}

	/**
	 * Formats the current moment as year, month, day, hour, minute and second, all joined by
	 * hyphens.
	 */
	public String time() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		Date date = new Date(currentTime);
		return formatter.format(date);

	}

}

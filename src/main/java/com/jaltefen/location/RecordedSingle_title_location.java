/*
 * Work status screen. onCreate binds the views, shows the stored address and coordinates, and
 * calls GetState to fetch the current work status. Each of the four status buttons sends its own
 * label as the new work_status through GetSubmit, together with the stored location, lat and lng.
 * Both requests update location_state from the server's reply. Both build their parameters in the
 * shared map, which is cleared first each time.
 */
package com.jaltefen.location;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 定位页：显示上班状态和最近一次定位的位置，选择状态后连同位置一起上传
 * */
public class RecordedSingle_title_location extends BaseActivity implements View.OnClickListener {
	private RelativeLayout location_bakc;// 返回
	private TextView location_state, location_position;
	private Button location_a, location_b, location_c, location_d;
	/**
	 * Shared by GetState and GetSubmit; each clears it before filling, so a request never carries
	 * keys left by the other.
	 */
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordedsingle_title_location);
		location_bakc = (RelativeLayout) findViewById(R.id.location_bakc);
		location_state = (TextView) findViewById(R.id.location_state);
		location_position = (TextView) findViewById(R.id.location_position);
		location_a = (Button) findViewById(R.id.location_a);
		location_b = (Button) findViewById(R.id.location_b);
		location_c = (Button) findViewById(R.id.location_c);
		location_d = (Button) findViewById(R.id.location_d);
		location_bakc.setOnClickListener(this);
		location_a.setOnClickListener(this);
		location_b.setOnClickListener(this);
		location_c.setOnClickListener(this);
		location_d.setOnClickListener(this);
		// 定位服务最近保存的位置
		location_position.setText(LocalStorageKeeper.select(this, "location") + "\n经度:"
				+ LocalStorageKeeper.select(this, "lng") + " 纬度:" + LocalStorageKeeper.select(this, "lat"));
		// Runs after the views are bound, because its callback writes to location_state.
		GetState();
	}

	// 获取上班状态
	public void GetState() {
		StartupUtil su = new StartupUtil();
		map.clear();
		// A fresh timestamp from StartupUtil.TimeStamp on every request.
		map.put("timestamp", su.TimeStamp(this));
		map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
		String mUrl = su.getUrl(map, StartupUtil.getHOST() + StartupUtil.getLocation());
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// Only the exact string "true" counts as success; otherwise the server's msg
					// is shown. Bad JSON or a missing key is only printed, and the status text
					// stays unchanged.
					if (json.getString("status").equals("true")) {
						location_state.setText(json.getString("work_status"));
					} else {
						Toast.makeText(RecordedSingle_title_location.this, json.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// The status text keeps whatever it showed before.
				Toast.makeText(RecordedSingle_title_location.this, "获取失败,请检查网络是否连接",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 上传所选状态和当前位置
	public void GetSubmit(String work_status) {
		StartupUtil su = new StartupUtil();
		map.clear();
		map.put("timestamp", su.TimeStamp(this));
		map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
		map.put("work_status", work_status);
		// location, lat and lng are read from storage at submit time, as last stored there.
		map.put("location", LocalStorageKeeper.select(this, "location"));
		map.put("lat", LocalStorageKeeper.select(this, "lat"));
		map.put("lng", LocalStorageKeeper.select(this, "lng"));
		String mUrl = su.getUrl(map, StartupUtil.getHOST() + StartupUtil.getLocationWork());
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// The msg is shown before the status check. A reply without "msg" throws here,
					// so the status text is not updated even when status is "true".
					Toast.makeText(RecordedSingle_title_location.this, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					if (json.getString("status").equals("true")) {
						// Shows the work_status the server returns, not the label of the button
						// that was tapped.
						location_state.setText(json.getString("work_status"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Toast.makeText(RecordedSingle_title_location.this, "提交失败,请检查网络是否连接",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_bakc:
			finish();
			break;
		case R.id.location_a:
		case R.id.location_b:
		case R.id.location_c:
		case R.id.location_d:
			// The button's visible text is the value sent, so changing those labels in the layout
			// changes what the server receives.
			GetSubmit(((Button) v).getText().toString());
			break;
		default:
			break;
		}
	}
}

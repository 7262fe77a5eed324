/*
 * Lists the earlier applications of the stored delivery_id, such as leave, quitting, store
 * transfer and city-manager requests, each with dates, reason and review state. onCreate binds the
 * views, calls GetHttp and shows a spinner. GetHttp clears five parallel lists, requests the
 * records with delivery_id and a timestamp, and fills the lists from the JSON data array. The
 * adapter then reads the lists by position, turning the review state into an image level and the
 * application type into a label.
 */
package com.jaltefen.bottommy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Daily_leave_record extends BaseActivity implements View.OnClickListener{
	private RelativeLayout daily_record_bakc;
	private ListView daily_listview;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Request parameters; the same two keys are overwritten on each call rather than cleared.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String url = StartupUtil.getHOST() + StartupUtil.getRecord();
	/**
	 * Five parallel lists filled together per record: index i in each list belongs to the same
	 * record, and the adapter's row count comes from record_img.
	 */
	public List<String> start_date = new ArrayList<String>();
	public List<String> end_date = new ArrayList<String>();
	public List<String> for_date = new ArrayList<String>();
	public List<String> record_img = new ArrayList<String>();
	public List<String> record_reason = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_leave_record_my);

		init();
		GetHttp();
		//设置数据载入时出现等待框
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据载入中，请稍候");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	//网络请求，获取数据
	public void GetHttp() {
		StartupUtil su = new StartupUtil();
		// Clearing first stops a repeated call from appending the same records a second time.
		start_date.clear();
		end_date.clear();
		for_date.clear();
		record_img.clear();
		record_reason.clear();
		String time = su.TimeStamp(this);
		// The timestamp, delivery_id and request address are printed to standard output for
		// debugging.
		System.out.println(time);
		String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
		map.put("delivery_id", delivery_id);
		map.put("timestamp", time);
		System.out.println(delivery_id);
		String mUrl = su.getUrl(map, url);
		System.out.println(mUrl);

		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String msg = "";
				try {
					String result = new String(responseBody, "UTF-8");
					System.out.println(result);
					JSONObject json = new JSONObject(result);
					// msg is read before data, so a body with msg but without data still shows the
					// server's message, while the list stays empty.
					msg = json.getString("msg");
					// Unlike the attendance screen, there is no status check: records are parsed
					// whenever a data array is present.
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = (JSONObject) data.get(i);
						String start = temp.getString("start");
						String end = temp.getString("end");
						String reason = temp.getString("reason");
						// confirm later sets the row's image level, and apply_for picks the row's
						// label.
						String confirm = temp.getString("confirm");
						String apply_for = temp.getString("apply_for");

						start_date.add(start);
						end_date.add(end);
						for_date.add(apply_for);
						record_img.add(confirm);
						record_reason.add(reason);
					}
				} catch (Exception e) {
					// A missing key in any record stops the loop here, keeping the rows already
					// added before it.
					e.printStackTrace();
				}
				// The dismissal, the list refresh and the toast run after both a parsed answer and
				// a parse failure.
				progressDialog.dismiss();
				MyListViewAdapter adapter = new MyListViewAdapter();
				daily_listview.setAdapter(new MyListViewAdapter());
				adapter.notifyDataSetChanged();
				Toast.makeText(Daily_leave_record.this, msg, Toast.LENGTH_SHORT).show();
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the lists stay empty from the clear in GetHttp, so the list is not
				// refreshed and no rows are added.
				progressDialog.dismiss();
				Toast.makeText(Daily_leave_record.this,
						"获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}
	// A dialog still open when the screen goes would be dismissed by a late answer after its
	// window is gone.
	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}
	//实例化控件
	public void init() {
		daily_record_bakc = (RelativeLayout) findViewById(R.id.daily_record_bakc);
		daily_listview = (ListView) findViewById(R.id.daily_record_listview);

		// The back area is the only view with a listener here.
		daily_record_bakc.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_record_bakc:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Row source for the record list; it keeps no data and reads the activity's five lists on each
	 * call.
	 */
	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The other four lists are read at the same positions, so they must be as long as
			// record_img.
			return record_img.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mholder = new ViewHolder();

			// A new row is inflated and its views cached in the tag; a recycled row reuses them.
			if (convertView == null) {
				// 得到.xml文件里面的视图
				convertView = getLayoutInflater().inflate(
						R.layout.daily_record_listview_item, parent, false);
				mholder.record_img = (ImageView) convertView
						.findViewById(R.id.record_img);
				mholder.record_start_time = (TextView) convertView
						.findViewById(R.id.record_start_time);
				mholder.record_end_time = (TextView) convertView
						.findViewById(R.id.record_end_time);
				mholder.record_reason = (TextView) convertView
						.findViewById(R.id.record_reason);
				mholder.record_for = (TextView) convertView
						.findViewById(R.id.record_for);
				// 将holder的数据加到得到的视图中
				convertView.setTag(mholder);
			} else {
				mholder = (ViewHolder) convertView.getTag();
			}
			// 根据审核状态 confirm 设置图标等级
			if (record_img.get(position).equals("0")) {
				// confirm "0", "1" or "2" sets level 0, 1 or 2; any other value leaves the image's
				// level unchanged.
				mholder.record_img.getDrawable().setLevel(0);
			}
			if (record_img.get(position).equals("1")) {

				mholder.record_img.getDrawable().setLevel(1);
			}
			if (record_img.get(position).equals("2")) {

				mholder.record_img.getDrawable().setLevel(2);
			}
			//申请类型 1为请假，2为离职记录, 3为调店， 4为申请成为城市经理，非负数整型
			if (for_date.get(position).equals("1")) {

				// The label is set only for types "1" to "4"; any other value leaves the text the
				// row already had.
				mholder.record_for.setText("申请请假");
			}
			if (for_date.get(position).equals("2")) {

				mholder.record_for.setText("申请离职");
			}
			if (for_date.get(position).equals("3")) {

				mholder.record_for.setText("申请调店");
			}
			if (for_date.get(position).equals("4")) {

				mholder.record_for.setText("申请成为城市经理");
			}
		
			// The start date, end date and reason are set on every call, so a recycled row never
			// keeps an earlier row's text.
			mholder.record_start_time.setText(start_date.get(position));
			mholder.record_end_time.setText(end_date.get(position));
			mholder.record_reason.setText(record_reason.get(position));

			// 返回最终的视图
			return convertView;
		}

	}

	/**
	 * Holds one row's views so that findViewById runs once per inflated row; it is kept in the
	 * row's tag.
	 */
	public class ViewHolder {
		private ImageView record_img;
		private TextView record_for;
		private TextView record_start_time;
		private TextView record_end_time;
		private TextView record_reason;
	}

}

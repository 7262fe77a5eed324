/*
 * Shows the attendance records of the stored delivery_id for one date in a list, starting with
 * today's date. onCreate binds the views through init and then calls getHttp. getHttp clears the
 * four parallel record lists and sends a GET request built from delivery_id, a timestamp and the
 * date. The success handler refills the lists from the JSON data array and installs a fresh
 * MyListViewAdapter, which reads them by position, so the lists must stay equal in length. Tapping
 * the date label opens a picker, and the query button reruns getHttp with the label's text behind
 * a new spinner dialog.
 */
package com.jaltefen.bottommy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Checkwork_My extends BaseActivity implements View.OnClickListener{
	private RelativeLayout my_checkwork_bakc;
	private ListView checkwork_listview;
	
	/**
	 * Query parameters for the current request; getHttp clears and refills it on each call, so no
	 * key from an earlier query is carried over.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Parallel lists filled together, one entry per record: index i in mWork_status, mDays, nWeek
	 * and mTime all belong to the same record.
	 */
	private List<String> mWork_status = new ArrayList<String>();
	private List<String> mDays = new ArrayList<String>();
	private List<String> nWeek = new ArrayList<String>();
	private List<String> mTime = new ArrayList<String>();
	private String url = StartupUtil.getHOST()
			+ StartupUtil.getCheckListget();
	private TextView check_secet_time;
	private Button check_select_time_button;
	/**
	 * Start value handed to the date-time picker, in the form yyyy年MM月dd日 HH:mm; it is formatted
	 * once, when the activity object is built, and is not refreshed afterwards.
	 */
	private String timer = time();
	private ProgressDialog progressDialog = null;
	/** The handler of the latest query; answers to earlier ones are dropped. */
	private AsyncHttpResponseHandler latestHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkwork_my);
		
		// init must run before getHttp, because getHttp reads checkwork_listview to refresh it.
		init();
		// date() gives today's date as yyyy-MM-dd, the same form init writes into the date label,
		// so the first query and a query made from the untouched label ask for the same day.
		getHttp(date());

		//设置数据载入时出现等待框
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据载入中，请稍候");
		// Cancelling the dialog only hides the spinner; the request keeps running and its answer
		// is still handled.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Fetches records for queryDate, which comes from date() or from the picker label. Everything is
	 * cleared first so rows from an earlier query never mix with the new ones.
	 */
	public void getHttp(String queryDate) {

		
		StartupUtil su = new StartupUtil();
		map.clear();
		mWork_status.clear();mDays.clear();nWeek.clear();mTime.clear();
		// The list on show is told of the clear at once; it has no adapter before the first answer.
		if (checkwork_listview.getAdapter() != null) {
			((BaseAdapter) checkwork_listview.getAdapter()).notifyDataSetChanged();
		}
		String delivery_id = LocalStorageKeeper.select(Checkwork_My.this, "delivery_id");
		// The timestamp and delivery_id are sent with every query next to the chosen date.
		String time = su.TimeStamp(this);
		map.put("timestamp", time);
		map.put("delivery_id", delivery_id);
		map.put("date", queryDate);
		// StartupUtil.getUrl turns the parameter map and the base url into the address that is
		// logged and requested.
		String mUrl = su.getUrl(map, url);
		Log.i("TAG", mUrl);

		// Assigning latestHandler inside the call records this handler as the newest before the
		// request goes out, so the identity check in onSuccess has something to compare against.
		RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {

			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// An answer overtaken by a later query is dropped, so its rows are not added too.
				if (this != latestHandler) {
					return;
				}
				try {

					String result = new String(responseBody, "UTF-8");
					Log.i("TAG", result);
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String msg = json.getString("msg");
					// status is compared as the string "true"; for any other value only the
					// server's msg is shown, and the lists stay empty from the clear in getHttp.
					if (status.equals("true")) {

						JSONArray data = json.getJSONArray("data");
						// Each element of data is one record, and all four keys are read; a
						// missing key throws, which lands in the catch below and keeps the rows
						// already added before it.
						for (int i = 0; i < data.length(); i++) {

							JSONObject temp = (JSONObject) data.get(i);
							String time = temp.getString("time");
							String week = temp.getString("week");
							String days = temp.getString("days");
							String work_status = temp.getString("work_status");
							mTime.add(time);
							nWeek.add(week);
							mDays.add(days);
							mWork_status.add(work_status);
						}
					}

					else {
						Toast.makeText(Checkwork_My.this, msg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not UTF-8 JSON, or lacks status, msg or data, ends here with
					// a generic load-failure message.
					Toast.makeText(Checkwork_My.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				// The dismissal and the list refresh run after both a parsed answer and a parse
				// failure, so the list shows whatever rows were read, possibly none.
				progressDialog.dismiss();
				MyListViewAdapter adapter = new MyListViewAdapter();
				checkwork_listview.setAdapter(new MyListViewAdapter());
				adapter.notifyDataSetChanged();
			}

			// 获取数据失败会调用这里
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the lists keep the cleared state from getHttp, so an empty list is
				// shown with the network message.
				progressDialog.dismiss();
				Toast.makeText(Checkwork_My.this, "网络请求失败，请检查网络",
						Toast.LENGTH_SHORT).show();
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
	//初始化界面控件
	public void init() {
		my_checkwork_bakc = (RelativeLayout) findViewById(R.id.my_checkwork_bakc);
		checkwork_listview = (ListView) findViewById(R.id.checkwork_listview);
		check_secet_time = (TextView) findViewById(R.id.check_secet_time);
		check_select_time_button = (Button) findViewById(R.id.check_select_time_button);
		// The back area, the date label and the query button all share this activity as listener
		// and are told apart by id in onClick.
		check_select_time_button.setOnClickListener(this);
		check_secet_time.setText(date());
		check_secet_time.setOnClickListener(this);
		my_checkwork_bakc.setOnClickListener(this);

	}
	//按钮的事件函数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_checkwork_bakc:
			// 动画跳转
			finish();
			// Called right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.drawable.push_right_in,
					R.drawable.push_right_out);
			break;
		case R.id.check_secet_time:
			// The picker is opened with timer as its start value and given the label, so a chosen
			// date ends up in the text that the query button later sends.
			DateTimePickDialogUtil da = new DateTimePickDialogUtil(
					Checkwork_My.this, timer);
			da.dateTimePicKDialog(check_secet_time);

			break;
		case R.id.check_select_time_button:
			//进入查询后应该就重新加载新数据，所以应该把原有的数据清空一下
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("数据载入中，请稍候");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The label text is trimmed and sent as the date unchanged, so it must already be in
			// the form the server expects.
			String date = check_secet_time.getText().toString().trim();
			getHttp(date);
			break;
		default:
			break;
		}
	}
	//设置显示时间控件显示今天的时间
	public String date() {
		// Formats the current moment with the default time zone as a four-digit year, two-digit
		// month and two-digit day joined by hyphens.
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}
	/**
	 * Same clock reading as date(), but with Chinese year, month and day markers plus hour and
	 * minute, which is the form the picker is given.
	 */
	public String time() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
		return formatter.format(date);

	}

	/**
	 * Row source for the attendance list; it holds no data of its own and reads the activity's
	 * four lists on each call.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from mDays alone, so getView's reads from the other three lists
			// rely on them having the same length.
			return mDays.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; getView reads the lists by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();

			// A new row is inflated and its views cached in the tag; a recycled row reuses the
			// cached views.
			if (convertView == null) {
				// 得到.xml文件里面的视图
				convertView = getLayoutInflater().inflate(
						R.layout.checkwork_listview_item, parent, false);
				holder.check_one = (TextView) convertView
						.findViewById(R.id.check_one);
				holder.checkwork_week = (TextView) convertView
						.findViewById(R.id.checkwork_week);
				holder.checkwork_time = (TextView) convertView
						.findViewById(R.id.checkwork_time);
				holder.checkwork_img = (ImageView) convertView
						.findViewById(R.id.checkwork_img);
				// 将holder的数据加到得到的视图中
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//0为迟到，1为请假，2为正常，3为未上班，4为休息
			if (mWork_status.get(position).equals("late")) {

				// Each status string is checked separately, and the drawable level of the row's
				// image is changed only when the status matches one of the five known values.
				holder.checkwork_img.getDrawable().setLevel(0);
			}
			if (mWork_status.get(position).equals("leave")) {

				holder.checkwork_img.getDrawable().setLevel(1);
			}
			if (mWork_status.get(position).equals("normal")) {

				holder.checkwork_img.getDrawable().setLevel(2);
			}
			if (mWork_status.get(position).equals("nowork")) {

				holder.checkwork_img.getDrawable().setLevel(3);
			}
			if (mWork_status.get(position).equals("rest")) {

				holder.checkwork_img.getDrawable().setLevel(4);
			}
			// The day, week and time texts are set on every call, so a recycled row never shows an
			// earlier row's text.
			holder.check_one.setText(mDays.get(position));
			holder.checkwork_week.setText(nWeek.get(position));
			holder.checkwork_time.setText(mTime.get(position));

			// 返回最终的视图
			return convertView;
		}

	}

	/**
	 * Holds one row's views so that findViewById runs once per inflated row; it is stored in the
	 * row's tag.
	 */
	public class ViewHolder {
		public TextView check_one;
		public TextView checkwork_week;
		public TextView checkwork_time;

		private ImageView checkwork_img;
	}

}

/*
 * Shows one day's deductions for a delivery account in a list, loaded from the server.
 * onCreateView sends the first request for today and shows a spinner dialog, then onViewCreated
 * wires the date label and the query button, whose clicks rerun GetHttp with the label's text.
 * GetHttp clears the shared map and three row lists, builds a signed URL from date, delivery_id
 * and timestamp, and the success callback refills the lists from the "min_money" array. The inner
 * adapter reads the lists by position. Answers to superseded requests are dropped by comparing
 * against latestHandler.
 */
package com.jaltefen.bottommy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class Income_two_fragment extends Fragment implements View.OnClickListener {
	private ListView listview;
	private Button income_two_select_time_button;
	/**
	 * Deduction endpoint, joined from StartupUtil's host and path when the fragment is
	 * constructed.
	 */
	private String url=StartupUtil.getHOST()+StartupUtil.getGetminmoney();
	/**
	 * Query parameters, shared across calls and cleared at the start of each GetHttp.
	 */
	private Map<String,String> map=new HashMap<String,String>();
	private TextView income_two_secet_time;
	/**
	 * Current time down to the minute, captured once and used as the picker's starting value.
	 */
	private String timer=time();
	/**
	 * date_list, money_list and content_list grow in the same loop step, so one index picks the
	 * date, amount and description of one deduction.
	 */
	private List<String> date_list=new ArrayList<String>();
	private List<String> money_list=new ArrayList<String>();
	private List<String> content_list=new ArrayList<String>();
	private ProgressDialog progressDialog = null;
	/** The handler of the latest request; answers to earlier ones are dropped, so rows never double. */
	private AsyncHttpResponseHandler latestHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.income_two, container,false);
		// Sent before the dialog exists; the callbacks arrive only after this method and
		// onViewCreated return, by which time progressDialog and listview are set.
		GetHttp(date());
		progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据载入中，请稍候");
        progressDialog.setCancelable(true);
        progressDialog.show();
		return view;
	}
	
	public void GetHttp(String queryDate)
	{
		StartupUtil su=new StartupUtil();
		map.clear();
		date_list.clear();
		money_list.clear();
		content_list.clear();
		// The list on show is told of the clear at once; it has no adapter before the first answer.
		if (listview != null && listview.getAdapter() != null) {
			((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
		}
		String time=su.TimeStamp(getActivity());
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		map.put("date", queryDate);
		map.put("delivery_id", delivery_id);
		map.put("timestamp",time);
		String mUrl=su.getUrl(map, url);
		System.out.println(mUrl);
	    // Storing the handler before sending makes any older in-flight handler fail the identity
	    // check in onSuccess.
	    RequstUtils.get(mUrl, null,latestHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Left its activity, or overtaken by a later request whose answer is the one shown.
				if (getActivity() == null || this != latestHandler) {
					return;
				}
				String msg="";
				try {
					String result=new String(arg2,"UTF-8");
					System.out.println(result);
					JSONObject json=new JSONObject(result);
					// msg comes first, so a reply lacking "min_money" still shows its message with
					// an empty list; an entry missing a key stops the loop but keeps the rows
					// already added.
					msg=json.getString("msg");
					JSONArray data=json.getJSONArray("min_money");
					for(int i=0;i<data.length();i++)
					{
						JSONObject temp=(JSONObject) data.get(i);
						String date=temp.getString("date");
						String income=temp.getString("cut_money");
						String content=temp.getString("content");
						
						date_list.add(date);
						// Deductions are shown negative, e.g. cut_money "8" becomes "-8".
						money_list.add("-"+income);
						content_list.add(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
				MyListViewAdapter adapter=new MyListViewAdapter(getActivity());
				// A new adapter on every answer makes the list redraw from the refilled lists.
				listview.setAdapter(new MyListViewAdapter(getActivity()));
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
	    });
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		income_two_secet_time=(TextView) view.findViewById(R.id.income_two_secet_time);
		listview=(ListView) view.findViewById(R.id.income_two_listview);
		income_two_select_time_button=(Button) view.findViewById(R.id.income_two_select_time_button);
		income_two_select_time_button.setOnClickListener(this);
		income_two_secet_time.setOnClickListener(this);
		income_two_secet_time.setText(date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_two_select_time_button:
			// The trimmed label text becomes the query date; until the picker changes it, it is
			// today's date from date().
			String time=income_two_secet_time.getText().toString().trim();
			GetHttp(time);
			break;
			
		case R.id.income_two_secet_time:
			DateTimePickDialogUtil da=new DateTimePickDialogUtil(getActivity(), timer);
			// The picker receives the label view; the query button reads the label's text
			// afterwards.
			da.dateTimePicKDialog(income_two_secet_time);
			break;

		default:
			break;
		}
	}
	
	public String date()
	{
		long currentTime = System.currentTimeMillis();
		// Zero-padded year-month-day, the form used as the date parameter on first load.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		return formatter.format(date);
	
	}
	
	public String time()
	{
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}
	
	class MyListViewAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		public MyListViewAdapter(Context context)
		{
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Row count comes from date_list; the other two lists match its length because all
			// three are appended together.
			return date_list.size();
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
			// The new holder is discarded when a recycled row arrives, since the tag stored at
			// inflation already holds that row's three views.
			MyHolder holder = new MyHolder();
			if(convertView==null)
			{
			convertView=mLayoutInflater.inflate(R.layout.income_two_listview_item, parent,false);
			holder.income_two_date=(TextView) convertView.findViewById(R.id.income_two_date);
			holder.income_two_money=(TextView) convertView.findViewById(R.id.income_two_money);
			holder.income_content=(TextView) convertView.findViewById(R.id.income_content);
			convertView.setTag(holder);
			}
			else
			{
				holder=(MyHolder) convertView.getTag();
			}
			// All three lists are read at the same position, which relies on them staying the same
			// length.
			holder.income_content.setText(content_list.get(position));
			holder.income_two_date.setText(date_list.get(position));
			holder.income_two_money.setText(money_list.get(position));
			return convertView;
		}
		
	}
	
	
	class MyHolder
	{
		private TextView income_two_date,income_two_money,income_content;
	}

}

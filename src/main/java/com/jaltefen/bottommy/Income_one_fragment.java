/*
 * Shows one day's income entries for a delivery account in a list, loaded from the server.
 * onCreateView sends the first request for today and shows a spinner dialog, then onViewCreated
 * wires the date label and the query button. Each later query goes through GetHttp with the
 * label's text. GetHttp clears the shared map and row lists, builds a signed URL from date,
 * delivery_id and timestamp, and the success callback refills the lists, which the inner adapter
 * reads by position. Only the answer to the most recent request is applied, tracked through
 * latestHandler.
 */
package com.jaltefen.bottommy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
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

public class Income_one_fragment extends Fragment implements View.OnClickListener {

	private ListView listview;
	private Button income_select_time_button;
	/**
	 * Request address joined from the host and path that StartupUtil supplies, fixed when the
	 * fragment is constructed.
	 */
	private String url=StartupUtil.getHOST()+StartupUtil.getGetaddmoney();
	/**
	 * Query parameters, shared by every GetHttp call and cleared before its three keys are put.
	 */
	private Map<String,String> map=new HashMap<String,String>();
	private TextView income_secet_time;
	/**
	 * Current time down to the minute, taken once at construction and passed to the date picker as
	 * its starting value; later picker opens reuse the same value.
	 */
	private String timer=time();
	/**
	 * date_list and money_list are appended together, so index i of each describes the same entry
	 * and the adapter reads both with one position.
	 */
	private List<String> date_list=new ArrayList<String>();
	private List<String> money_list=new ArrayList<String>();

	private ProgressDialog progressDialog = null;
	/** The handler of the latest request; answers to earlier ones are dropped, so rows never double. */
	private AsyncHttpResponseHandler latestHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a themed wrapper applies AppTheme to this layout whatever theme the
		// host activity has.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
		inflater=inflater.cloneInContext(contextThemeWrapper);
		View view =inflater.inflate(R.layout.income_one, container,false);
		// The request goes out before the dialog is built; its callbacks come back after
		// onCreateView and onViewCreated have returned, so both the dialog and listview exist by
		// then.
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
	    // The new handler is stored before the request starts, so any earlier handler still in
	    // flight fails the identity check in onSuccess.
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
					// msg is read before the array, so an answer without "income" still toasts its
					// message while the list stays empty; a bad entry partway through keeps the
					// rows added before it.
					msg=json.getString("msg");
					JSONArray data=json.getJSONArray("income");
					for(int i=0;i<data.length();i++)
					{
						JSONObject temp=(JSONObject) data.get(i);
						String date=temp.getString("date");
						String income=temp.getString("income");
						
						date_list.add(date);
						// A sign is prefixed for display, e.g. income "35.5" becomes "+35.5".
						money_list.add("+"+income);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
				MyListViewAdapter adapter=new MyListViewAdapter(getActivity());
				// A fresh adapter is set on every answer, so the list is rebuilt from the refilled
				// lists.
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
		income_secet_time=(TextView) view.findViewById(R.id.income_secet_time);
		listview=(ListView) view.findViewById(R.id.income_one_listview);
		income_select_time_button=(Button) view.findViewById(R.id.income_select_time_button);
		income_select_time_button.setOnClickListener(this);
		income_secet_time.setOnClickListener(this);
		income_secet_time.setText(date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_select_time_button:
			// The trimmed label text is the query date; it starts as today's date from date().
			String time=income_secet_time.getText().toString().trim();
			GetHttp(time);
			break;
			
		case R.id.income_secet_time:
			DateTimePickDialogUtil da=new DateTimePickDialogUtil(getActivity(), timer);
			// The picker is given the label view; the query button later reads whatever text that
			// label holds.
			da.dateTimePicKDialog(income_secet_time);
			break;

		default:
			break;
		}
	}
	
	public String date()
	{
		long currentTime = System.currentTimeMillis();
		// Zero-padded year-month-day, the same form sent as the date parameter on first load.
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
	
	/*
	 * 下载到数据启动listview
	 */
	class MyListViewAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;

		public MyListViewAdapter(Context context)
		{
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows date_list; money_list has the same length because both grow in one
			// loop step.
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
			// A new holder is made each call but is replaced by the recycled view's tag when
			// convertView is reused, so only freshly inflated rows run the view lookups.
			MyHolder holder = new MyHolder();
			if(convertView==null)
			{
			convertView=mLayoutInflater.inflate(R.layout.income_one_listview_item, parent,false);
			holder.income_date=(TextView) convertView.findViewById(R.id.income_date);
			holder.income_money=(TextView) convertView.findViewById(R.id.income_money);
			convertView.setTag(holder);
			}
			else
			{
				holder=(MyHolder) convertView.getTag();
			}
			holder.income_date.setText(date_list.get(position));
			holder.income_money.setText(money_list.get(position));
			return convertView;
		}
		
	}
	
	class MyHolder
	{
		private TextView income_date,income_money;
	}
}

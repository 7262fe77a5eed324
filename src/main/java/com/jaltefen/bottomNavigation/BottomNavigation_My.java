/*
 * Shows the delivery person's "my" tab: it loads earnings, work status and the out-of-line count
 * from the server, and opens a separate screen for each tapped entry. onCreateView inflates the
 * layout and at once starts GetAll's asynchronous request. onViewCreated then binds the views,
 * registers the fragment as their click listener and fills in the stored username. The request's
 * success callback writes into views bound in onViewCreated, so it relies on those fields being
 * set by the time the response arrives.
 */
package com.jaltefen.bottomNavigation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottommy.Checkwork_My;
import com.jaltefen.bottommy.Daily_affairs;
import com.jaltefen.bottommy.Income_my;
import com.jaltefen.bottommy.Invitation_My;
import com.jaltefen.bottommy.Message_my;
import com.jaltefen.bottommy.Web_View;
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
 * 底部导航栏我的界面
 */
public class BottomNavigation_My extends Fragment implements View.OnClickListener {

	/**
	 * Built once per fragment instance from StartupUtil's host and path. su.getUrl later combines
	 * it with the map parameters.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getMyGetall();
	/**
	 * Reused across GetAll calls and cleared at the start of each, so only delivery_id, date and
	 * timestamp are sent.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private TextView my_username;
	private TextView my_help, my_checkwork, my_daily, my_money, my_illegal,
			my_two_text, my_money_tv;
	private TextView my_daily_tv, my_invitation_tv, my_message_tv;
	private ImageView my_intent_setup, my_title_background;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.bottomnavigation_my, container,
				false);
		// The request starts before onViewCreated binds the views. Its callback updates them only
		// once the response comes back.
		GetAll();
		return parentView;
	}

	/**
	 * 获取局部刷新数据
	 */
	public void GetAll() {
		map.clear();
		StartupUtil su = new StartupUtil();
		String date = BottomNavigation_My.time();
		String time = su.TimeStamp(getActivity());
		String delivery_id = LocalStorageKeeper.select(getActivity(),"delivery_id");// 获取保存在本地离线数据
		map.put("delivery_id", delivery_id);
		map.put("date", date);
		map.put("timestamp", time);
		// su.getUrl turns the map and the base url into the address requested below, and that
		// address is printed to standard output.
		String mUrl = su.getUrl(map, url);
		System.out.println(mUrl);
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Empty defaults are shown when parsing fails. getString throws on a missing key,
				// so values read before the failure are kept: if work_status is absent, the money
				// and out-of-line count still display while the status shows empty.
				String count_money="";
				String out_of_line_count="";
				String work_status="";
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(result);
					count_money = json.getString("count_money");
					out_of_line_count = json.getString("out_of_line_count");
					work_status = json.getString("work_status");
				} catch (Exception e) {
				}
				// The views are written even when parsing failed, so they show whatever was read,
				// or empty strings.
				my_money.setText(count_money);
				my_daily.setText(work_status);
				my_illegal.setText(out_of_line_count);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// getActivity() returns null once the fragment is detached, and the Toast needs
				// that activity as its context, so the message is dropped in that case.
				if (getActivity() == null) return;// 已离开本页
				Toast.makeText(BottomNavigation_My.this.getActivity(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 获取当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String time() {
		long currentTime = System.currentTimeMillis();
		// A new formatter is made on each call, so no SimpleDateFormat is shared, since that class
		// is not thread-safe. The pattern gives the local date as a four-digit year, then month
		// and day padded to two digits, joined by hyphens.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		return formatter.format(date);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		my_title_background = (ImageView) view
				.findViewById(R.id.my_title_background);
		my_help = (TextView) view.findViewById(R.id.my_help);
		my_checkwork = (TextView) view.findViewById(R.id.my_checkwork);
		my_message_tv = (TextView) view.findViewById(R.id.my_message_tv);
		my_daily = (TextView) view.findViewById(R.id.my_daily);
		my_money = (TextView) view.findViewById(R.id.my_money);
		my_two_text = (TextView) view.findViewById(R.id.my_two_text);
		my_money_tv = (TextView) view.findViewById(R.id.my_money_tv);
		my_daily_tv = (TextView) view.findViewById(R.id.my_daily_tv);
		my_illegal = (TextView) view.findViewById(R.id.my_illegal);
		my_username = (TextView) view.findViewById(R.id.my_username);
		my_invitation_tv = (TextView) view.findViewById(R.id.my_invitation_tv);
		my_intent_setup = (ImageView) view.findViewById(R.id.my_intent_setup);
		// All nine views share this fragment as their listener, and onClick tells them apart by
		// view id.
		my_intent_setup.setOnClickListener(this);
		my_invitation_tv.setOnClickListener(this);
		my_daily_tv.setOnClickListener(this);
		my_money_tv.setOnClickListener(this);
		my_checkwork.setOnClickListener(this);
		my_help.setOnClickListener(this);
		my_message_tv.setOnClickListener(this);
		my_title_background.setOnClickListener(this);
		my_two_text.setOnClickListener(this);
		// 获取配送员姓名
		String username = LocalStorageKeeper.select(getActivity(), "username");
		// The name comes from local storage only, with no network call.
		my_username.setText(username);
	}

	@Override
	public void onClick(View v) {
		// Each listed id opens its own activity from the host activity, except the header
		// background, which only shows a notice. Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.my_title_background:
			Toast.makeText(getActivity(), "头像功能暂未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.my_intent_setup:// 设置
			Intent setup = new Intent(getActivity(), My_setup.class);
			startActivity(setup);
			break;
		case R.id.my_help: // 帮助
			Intent help = new Intent(getActivity(), Web_View.class);
			startActivity(help);
			break;
		case R.id.my_two_text:
			Intent money = new Intent(getActivity(), MyTwoLayout.class);
			startActivity(money);
			break;
		case R.id.my_checkwork:// 考勤
			Intent checkwork = new Intent(getActivity(), Checkwork_My.class);
			startActivity(checkwork);
			break;
		case R.id.my_money_tv:// 收入
			Intent income = new Intent(getActivity(), Income_my.class);
			startActivity(income);
			break;
		case R.id.my_daily_tv:// 日常事务
			Intent daily = new Intent(getActivity(), Daily_affairs.class);
			startActivity(daily);
			break;
		case R.id.my_invitation_tv:// 我的邀请
			Intent invitation = new Intent(getActivity(), Invitation_My.class);
			startActivity(invitation);
			break;
		case R.id.my_message_tv:// 我的消息
			Intent message = new Intent(getActivity(), Message_my.class);
			startActivity(message);
			break;
		}
	}
}

/*
 * Menu screen for daily affairs: tapping an entry starts the matching activity and the back area
 * closes the screen. The leave, quit, adjustment and apply entries each open a separate form, and
 * the record entry opens the list of earlier applications. init binds the six views and sets this
 * activity as their shared click listener, and onClick dispatches on the view id.
 */
package com.jaltefen.bottommy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;

public class Daily_affairs extends BaseActivity implements View.OnClickListener{
	private RelativeLayout daily_affairs_bakc;
	private RelativeLayout daily_affairs_intentrecord;
	private TextView daily_leave;
	private TextView daily_quit;
	private TextView daily_adjustment;
	private TextView daily_apply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_affairs);
		init();
		
	}

	//初始化控件
	public void init(){
		daily_affairs_bakc = (RelativeLayout) findViewById(R.id.daily_affairs_bakc);
		daily_affairs_intentrecord = (RelativeLayout) findViewById(R.id.daily_affairs_intentrecord);
		daily_leave = (TextView) findViewById(R.id.daily_leave);
		daily_quit  = (TextView) findViewById(R.id.daily_quit);
		daily_adjustment = (TextView) findViewById(R.id.daily_adjustment);
		daily_apply = (TextView) findViewById(R.id.daily_apply);
		
		// All six views share onClick, which tells them apart by id, so a new entry needs both a
		// listener here and a case there.
		daily_affairs_intentrecord.setOnClickListener(this);
		daily_leave.setOnClickListener(this);
		daily_quit.setOnClickListener(this);
		daily_adjustment.setOnClickListener(this);
		daily_apply.setOnClickListener(this);
		daily_affairs_bakc.setOnClickListener(this);
		
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_affairs_bakc:
			// Closes this menu and returns to the screen that opened it, with the default
			// transition.
			finish();
			break;
		case R.id.daily_affairs_intentrecord:
			// Opens the list of earlier applications, which shows entries of all four application
			// types.
			Intent intentrecord = new Intent(Daily_affairs.this,
					Daily_leave_record.class);
			startActivity(intentrecord);
			break;
		case R.id.daily_leave:
			Intent one = new Intent(Daily_affairs.this,
					Daily_one_activity.class);
			startActivity(one);
			break;
		case R.id.daily_quit:
			Intent two = new Intent(Daily_affairs.this,
					Daily_two_activity.class);
			startActivity(two);
			break;
		case R.id.daily_adjustment:
			Intent three = new Intent(Daily_affairs.this,
					Daily_three_activity.class);
			startActivity(three);
			break;
		case R.id.daily_apply:
			// Opens the form that submits an application with type 4.
			Intent four = new Intent(Daily_affairs.this,
					Daily_four_activity.class);
			startActivity(four);
			break;
		default:
			break;
		}
	}

}

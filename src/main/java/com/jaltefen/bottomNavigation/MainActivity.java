/*
 * Main screen with three bottom tabs on a RadioGroup. Each check calls setTabSelection. That
 * method creates a tab's fragment the first time the tab is chosen, and after that only hides and
 * shows it, so each tab keeps its state. The tab opened at launch depends on the intent extras.
 * The activity registers with MyApplication so a logout can finish it.
 */
package com.jaltefen.bottomNavigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.jaltefen.location.MyApplication;

/**
 * 主界面：底部三个标签（输单、订单、我的）
 * */
public class MainActivity extends FragmentActivity {

	private RadioGroup bottomNavigation_radiogroup;
	/**
	 * Each stays null until its tab is first selected, and setTabSelection relies on that null to
	 * decide between add and show.
	 */
	private Fragment recordedSingle, order, my;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((MyApplication) getApplication()).addActivity(this);
		bottomNavigation_radiogroup = (RadioGroup) findViewById(R.id.bottomNavigation_radiogroup);
		bottomNavigation_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setTabSelection(checkedId);
			}
		});
		// 推送通知点开时进入订单页
		Bundle extras = getIntent().getExtras();
		// Opens the Order tab only when the extra "order" equals "order"; no extras or any other
		// value opens RecordedSingle. check() fires the listener, so the listener has to be
		// registered before this point.
		if (extras != null && "order".equals(extras.getString("order"))) {
			bottomNavigation_radiogroup.check(R.id.tab_rb_Order);
		} else {
			bottomNavigation_radiogroup.check(R.id.tab_rb_RecordedSingle);
		}
	}

	/**
	 * 显示所选标签的页面，隐藏其他页面
	 */
	private void setTabSelection(int checkedId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden first and the chosen one is then added or shown, all
		// in one transaction, so only one tab is visible after commit.
		for (Fragment fragment : new Fragment[] { recordedSingle, order, my }) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		switch (checkedId) {
		case R.id.tab_rb_RecordedSingle:
			// First selection adds the fragment into R.id.bottomNavigation; later selections only
			// show the instance that already exists.
			if (recordedSingle == null) {
				recordedSingle = new BottomNavigation_RecordedSingle();
				transaction.add(R.id.bottomNavigation, recordedSingle);
			} else {
				transaction.show(recordedSingle);
			}
			break;
		case R.id.tab_rb_Order:
			if (order == null) {
				order = new BottomNavigation_Order();
				transaction.add(R.id.bottomNavigation, order);
			} else {
				transaction.show(order);
			}
			break;
		case R.id.tab_rb_My:
			if (my == null) {
				my = new BottomNavigation_My();
				transaction.add(R.id.bottomNavigation, my);
			} else {
				transaction.show(my);
			}
			break;
		// An unknown id leaves every fragment hidden and shows nothing.
		default:
			break;
		}
		transaction.commit();
	}
}

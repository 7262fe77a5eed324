/*
 * Shows one of two income fragments in a single container and switches between them through a
 * segmented button. onCreate wires the back area to finish, runs the injector, and recovers any
 * fragments the manager restored by tag. It then shows the first fragment and listens for segment
 * changes. setTabSelection hides whichever fragments exist, then adds or shows the chosen one in
 * one transaction. Each fragment is therefore created at most once per activity instance and only
 * the selected one stays visible.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jaltefen.bottomNavigation.R;
import com.jaltefen.injector.Injector;

public class Income_my extends FragmentActivity{
	
	private SegmentButton segment_button;

	private FragmentManager fragmentManager;
	/**
	 * Null until first selected or recovered by tag. A non-null value means the fragment is
	 * already in the manager and only needs show.
	 */
	private Income_one_fragment fragone;
	private Income_two_fragment fragtwo;
	private RelativeLayout income_my_bakc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.income_my);/// 我的 收入页面
	   income_my_bakc=(RelativeLayout)findViewById(R.id.income_my_bakc);///回退键
	   income_my_bakc.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	   
	Injector.get(this).inject();///注入的方法
	   fragmentManager=getSupportFragmentManager();
	   // After a recreation the fragment manager has put the fragments back; take them up again.
	   fragone=(Income_one_fragment)fragmentManager.findFragmentByTag("fragone");
	   fragtwo=(Income_two_fragment)fragmentManager.findFragmentByTag("fragtwo");
	   // Runs after the tag lookups, so a restored first fragment is shown rather than added a
	   // second time.
	   setTabSelection(1);///初始化显示第一个fragment
	   segment_button=(SegmentButton)findViewById(R.id.segment_button);
	   segment_button.setOnCheckedChangeListener(new SegmentButton.OnCheckedChangeListener() {///设置切换的事件
			
			@Override
			public void onCheckedChanged(int currentButtonIndex, Button currentButton) {
				// The segment index is zero-based while setTabSelection expects 1 or 2. Index 0
				// becomes 1 and selects fragone; index 1 becomes 2 and selects fragtwo.
				setTabSelection(currentButtonIndex+1);
				Log.i("position", (currentButtonIndex+1)+"");
				
			}
				});
	}
	/**
	 * 切换fragment的事件
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding first and then showing or adding the selected fragment within the same
		// transaction leaves exactly one visible.
		hideFragments(transaction);///隐藏所有的fragrement
		// 第二步：去掉可以看到的界面的放大缩小
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		switch (index) {
		case 1:
				if (fragone == null) {///为null 那么显示意图的 一
					fragone = new Income_one_fragment();
					// The tag must match the one passed to findFragmentByTag in onCreate, or a
					// recreated activity would add a duplicate.
					transaction.add(R.id.fl_content, fragone, "fragone");
				} else {
					transaction.show(fragone);
					
				}
				break;
		case 2:
				if (fragtwo == null) {///为null 那么显示意图的 二
					fragtwo = new Income_two_fragment();
					transaction.add(R.id.fl_content, fragtwo, "fragtwo");
				} else {
					transaction.show(fragtwo);
				}
			break;
		// Any other index still commits the hides, leaving the container with nothing shown.
		default:
					break;
		}
		transaction.commit();
	}
	/**
	 * 隐藏所有的fragrement
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks skip fragments not yet created, since hide needs a fragment already in the
		// manager.
		if (fragone != null) {
			transaction.hide(fragone);
		}
		if (fragtwo != null) {
			transaction.hide(fragtwo);
		}
	}
	}

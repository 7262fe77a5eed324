/*
 * Fragment for the order tab: three page fragments sit in a ViewPager, and a RadioGroup above it
 * stays in step in both directions. Swiping to a page checks the matching button, and checking a
 * button moves the pager to that page. The arrays buttons and fragments are parallel and indexed
 * by page position. The adapter is attached in a Runnable posted to the pager, so it runs after
 * onViewCreated returns.
 */
package com.jaltefen.bottomNavigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * 订单页：未配送、已配送、已成交三页放在 one_vp 里，上方的 order_radiogroup 与之同步
 */
public class BottomNavigation_Order extends Fragment {

	private ViewPager one_vp;
	private RadioGroup order_radiogroup;
	// 第 i 页对应的单选按钮
	private int[] buttons = { R.id.order_one, R.id.order_two, R.id.order_three };
	/**
	 * Must have the same length and order as buttons, because getItem and onPageSelected both
	 * index by the same position.
	 */
	private Fragment[] fragments = { new Order_fragment_one(), new Order_fragment_two(), new Order_fragment_three() };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bottomnavigation_order, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		order_radiogroup = (RadioGroup) view.findViewById(R.id.order_radiogroup);
		one_vp = (ViewPager) view.findViewById(R.id.one_vp);

		// setAdapter 会立即提交三页的 fragment，须等本页的事务执行完再设
		one_vp.post(new Runnable() {
			@Override
			public void run() {
				// getFragmentManager() is the manager that holds this fragment, so the three pages
				// are added to that same manager rather than to a child manager.
				one_vp.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						return fragments[position];
					}

					@Override
					public int getCount() {
						return fragments.length;
					}
				});
			}
		});
		// 滑动翻页时选中对应的按钮
		one_vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the button also fires the RadioGroup listener below, which then calls
				// setCurrentItem with this same position.
				order_radiogroup.check(buttons[position]);
			}
		});
		// 点击按钮时翻到对应的页
		order_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Linear search for the checked id; an id that is not in buttons leaves the pager
				// where it is.
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] == checkedId) {
						one_vp.setCurrentItem(i);
					}
				}
			}
		});
	}
}

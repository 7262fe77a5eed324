package com.jaltefen.location;

import android.widget.AbsListView;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AbsListViewBaseActivity extends BaseActivity {
	protected AbsListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}

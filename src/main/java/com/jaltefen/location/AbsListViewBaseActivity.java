/*
 * Base for list screens: subclasses assign listView themselves. imageLoader is the shared
 * ImageLoader instance, which MyApplication initialises in its onCreate.
 */
package com.jaltefen.location;

import android.widget.AbsListView;

import com.jaltefen.bottomNavigation.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带图片列表的界面基类：子类在 onCreate 里设置 listView，图片由 imageLoader 加载
 * */
public class AbsListViewBaseActivity extends BaseActivity {
	protected AbsListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}

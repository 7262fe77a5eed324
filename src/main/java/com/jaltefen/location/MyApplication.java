/*
 * Application subclass that sets up ImageLoader's shared instance with the default configuration
 * when the process starts. It also keeps a list of the activities that registered through
 * addActivity, so that finishAllActivity can close them all at once.
 */
package com.jaltefen.location;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用：记录打开的界面，退出时全部关闭；初始化图片加载器
 * */
public class MyApplication extends Application {
	/**
	 * Entries are removed only by finishAllActivity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after the loop rather than while iterating, so the for-each loop
		// never sees a modified list.
		activityList.clear();
	}
}

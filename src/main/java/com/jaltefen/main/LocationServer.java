/*
 * Background service that keeps network-based positioning running and reports the latest position
 * to the server every ten seconds. onCreate starts position updates, schedules a Timer whose task
 * posts a message to a Handler, and acquires a partial wake lock. The Handler calls GetHTTP, which
 * sends the last lat, lng and description together with the stored delivery id and user name.
 * Position callbacks only update these fields and the stored preferences. Each start command
 * schedules the service's own stop sixty seconds later, and onDestroy tears down the timer, the
 * position updates and the wake lock.
 */
package com.jaltefen.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class LocationServer extends Service implements AMapLocationListener {

	private LocationManagerProxy mLocationManagerProxy;

	private boolean isOpenLocation = false; // 是否开启了定位


	private boolean isOpenLocationTask = false; // 是否开启了定时任务
	/**
	 * Last successful fix, starting at 0.0 and empty; GetHTTP sends these values until the first
	 * fix arrives.
	 */
	private double lng = 0.0;
	private double lat = 0.0;
	private String location = "";
	private static String TAG = "locationApplicationBeanError";
	/**
	 * Used both as the first delay and as the period in milliseconds, so the first report goes out
	 * ten seconds after onCreate.
	 */
	private static int myTime = 10000; // 定时任务时间
	/**
	 * Sent unchanged with every report; nothing in this class changes it.
	 */
	private String work_status = "定位";

	private PowerManager.WakeLock mWakeLock = null;

	@Override
	public void onCreate() {
		openLocationTask();
		acquireWakeLock();
	}

	/**
	 * 持锁
	 */
	private void acquireWakeLock() {
		if (this.mWakeLock == null) {

			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

			// A partial lock keeps the CPU running with the screen off, so the timer keeps firing;
			// the null check stops a second acquire.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

			if (mWakeLock != null) {

				mWakeLock.acquire();

			}
		}
	}

	void initstar() {

		// This flag keeps the service from registering itself as a listener twice.
		if (!isOpenLocation) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);

			// 网络定位，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			mLocationManagerProxy.requestLocationData("lbs", 4000, 10, this);
			// Only network positioning is used; GPS stays off.
			mLocationManagerProxy.setGpsEnable(false);
			isOpenLocation = true;
		}

	}

	/**
	 * 打开定位定时器
	 */
	public void openLocationTask() {
		try {
			if (!isOpenLocationTask) {
				initstar();
				initLocationTimeAndTimeTask(); // 初始化定时对象
				// The flag set below keeps a second call from scheduling the same task again,
				// which a Timer rejects by throwing; any such exception is only logged.
				myLocationTimer.schedule(myLocationTimerTask, myTime, myTime);

				Log.i(TAG, " 打开了定位定时器线程 ");
				isOpenLocationTask = true;
			} else {
				Log.i(TAG, " 已经开启了定位定时器线程 ");
			}
		} catch (Exception e) {
			Log.i(TAG, "打开定位定时器线程 异常" + e.toString());
		}
	}

	private Timer myLocationTimer = null;
	private TimerTask myLocationTimerTask = null;

	private void initLocationTimeAndTimeTask() {
		initLocationTime(); // 定位定时器
		initLocationTimeTask(); // 定定位时任务器
	}

	private void initLocationTime() {
		// An existing Timer is reused. After closeLocationTask nulls it, a new one is created,
		// because a cancelled Timer cannot take new tasks.
		if (myLocationTimer == null) {
			// 如果myLocationTimer为空的话，则初始化它
			Log.i(TAG, "myLocationTimer 已经被清空了");
			myLocationTimer = new Timer();
		} else {
			Log.i(TAG, "myLocationTimer 已经存在");
		}
	}

	/**
	 * 关闭定位定时器
	 */
	public void closeLocationTask() {
		try {
			if (isOpenLocationTask) {
				// Cancel comes before the references are dropped, so the Timer thread stops; the
				// nulls then force new objects on the next openLocationTask.
				myLocationTimer.cancel();
				destroyLocationTimeAndTimeTask();
				Log.i(TAG, " 关闭了定位定时器线程 ");
				isOpenLocationTask = false;
			} else {
				Log.i(TAG, " 已经关闭了定位定时器线程 ");
			}
		} catch (Exception e) {
			Log.i(TAG, "关闭定位定时器线程异常: " + e.toString());
		}

	}

	/**
	 * 初始化定时时间任务
	 */
	private void initLocationTimeTask() {
		myLocationTimerTask = new TimerTask() {
			@Override
			public void run() {

				// Only posts a message; the network call itself runs in the handler.
				handler.sendEmptyMessage(1);

			}
		};
	}

	/**
	 * 销毁定时器和定时任务
	 */
	private void destroyLocationTimeAndTimeTask() {
		myLocationTimer = null;
		myLocationTimerTask = null;
	}

	/**
	 * Created with the Looper of the thread that builds the service, so GetHTTP runs there for
	 * every message, whatever its what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetHTTP();
			Log.i("lly", "执行了Get");
		};
	};

	@Override
	public void onDestroy() {
		// 服务结束时停止定时上报、定位监听，并释放唤醒锁
		closeLocationTask();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// 地址
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();

			String desc = "";
			Bundle locBundle = aMapLocation.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}

			// Fields change only for a fix with error code 0; otherwise the previous values stay
			// and are reported again.
			lng = geoLng;
			lat = geoLat;
			location = desc;



			// The address key is overwritten only when it already holds a value; an empty or
			// missing one stays as it is.
			String address = LocalStorageKeeper.select(this, "address");
			if (!TextUtils.isEmpty(address)) {
				LocalStorageKeeper.keepString(this, "address", location);
			}
			// String.valueOf of a double is never empty, so only an empty description stops lat,
			// lng and location from being saved.
			if (TextUtils.isEmpty(location) || TextUtils.isEmpty(String.valueOf(lng))
					|| TextUtils.isEmpty(String.valueOf(lat))) {
			} else {
				LocalStorageKeeper.keepString(this, "lat", String.valueOf(lat));
				LocalStorageKeeper.keepString(this, "lng", String.valueOf(lng));
				LocalStorageKeeper.keepString(this, "location", location);
			}
			Log.i("lly", "shar经度:" + LocalStorageKeeper.select(this, "lng") + "纬度:"
					+ LocalStorageKeeper.select(this, "lat"));

		}

		Log.i("lly", "service经度:" + lng + "纬度:" + lat + "位置:" + location);
	}

	public void GetHTTP() {
		StartupUtil su = new StartupUtil();

		String url = StartupUtil.getHOST() + StartupUtil.getSubmitservicelocation();
		String time = su.TimeStamp(this);
		// Read from stored preferences on every report, so a change there appears in the next
		// request.
		String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
		String username = LocalStorageKeeper.select(this, "username");

		Map<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put("timestamp", time);
		map.put("delivery_id", delivery_id);
		map.put("work_status", work_status);
		map.put("location", location);
		map.put("delivery_name", username);
		map.put("lat", String.valueOf(lat));
		map.put("lng", String.valueOf(lng));
		String mUrl = su.getUrl(map, url);
		Log.i("GETHTTP", mUrl);
		// The reply body is decoded but not used; a failure is only logged, and the next tick
		// simply sends again.
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "失败");
			}

		});

	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Each start spawns a thread that waits sixty seconds and then calls stopSelf with that
		// start's id, which stops the service only if no later start has arrived; onDestroy then
		// closes the timer, the updates and the wake lock.
		new Thread() {
			public void run() {
				Log.i("SERVICE", Thread.currentThread().getName());
				try {
					sleep(60000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 停止当前service服务
				stopSelf(startId);

			};
		}.start();

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
}

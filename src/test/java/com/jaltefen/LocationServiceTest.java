/*
 * Checks LocationServer against the test server. It covers the service being started at boot, each
 * location fix being stored in LocalStorageKeeper and uploaded for courier 1, destroy releasing
 * everything, and the stored position later travelling with order and notice requests. Each test
 * that creates the service stops its timed upload in a finally block.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.main.LocationServer;
import com.jaltefen.sharePreference.LocalStorageKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import deliveryserver.DeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends ServerSupport {

	/** Hands the location manager a network fix with its address under "desc" (a GPS fix's extras if null). */
	private static void giveFix(Application app, double lat, double lng, String desc) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		Bundle extras = new Bundle();
		if (desc == null) {
			extras.putInt("satellites", 7);
		} else {
			extras.putString("desc", desc);
		}
		fix.setExtras(extras);
		// simulateLocation hands the fix to every listener registered with the shadowed
		// LocationManager.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void bootStartsServiceThatKeepsAndUploadsThePosition() throws Exception {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The condition never holds, so this idles for the full 200, giving the boot receiver time
		// to start the service.
		idleUntil(() -> false, 200);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationServer.class.getName(), started.getComponent().getClassName());
		// The service is built from the intent the boot receiver sent, so the whole path from boot
		// to upload is covered.
		LocationServer service = Robolectric.buildService(LocationServer.class, started).create().get();
		try {
			keepsAndUploads(app);
		} finally {
			service.closeLocationTask(); // 定时上报不带到下一个测试
		}
	}

	private void keepsAndUploads(Application app) throws Exception {

		giveFix(app, 30.5, 114.25, "东区站门口");
		idleUntil(() -> false, 100);
		// Coordinates are kept as strings; for example, 30.5 is stored as "30.5".
		assertEquals("30.5", LocalStorageKeeper.select(app, "lat"));
		assertEquals("114.25", LocalStorageKeeper.select(app, "lng"));
		assertEquals("东区站门口", LocalStorageKeeper.select(app, "location"));

		JSONObject courier = server.courier("1");
		// The upload comes later on the service's own timer, so this waits up to 15000 instead of
		// checking at once.
		assertTrue(idleUntil(() -> "东区站门口".equals(courier.optString("location")), 15000));
		assertEquals("30.5", courier.getString("lat"));
		assertEquals("114.25", courier.getString("lng"));
		// Uploads from the service mark the courier's work_status as 定位.
		assertEquals("定位", courier.getString("work_status"));
	}

	@Test
	public void fixWithoutAddressIsUploadedWithAnEmptyOne() throws Exception {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		LocationServer service = Robolectric.buildService(LocationServer.class).create().get();
		try {
			giveFix(app, 31.5, 120.25, null);
			JSONObject courier = server.courier("1");
			assertTrue(idleUntil(() -> "31.5".equals(courier.optString("lat")), 15000));
			// With no desc extra, the uploaded location is the empty string rather than absent.
			assertEquals("", courier.getString("location"));
		} finally {
			service.closeLocationTask();
		}
	}

	@Test
	public void destroyedServiceStopsLocatingUploadingAndHoldingTheCpu() throws Exception {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		int[] uploads = {0};
		// Counts every upload_location call while still answering each one with a success body.
		server.route("upload_location", true, call -> {
			uploads[0]++;
			call.json(DeliveryServer.ok(""));
		});
		// The service is created and destroyed at once, before any fix arrives.
		Robolectric.buildService(LocationServer.class).create().destroy();
		// Destroy must release the wake lock and remove every location listener.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		// Idling 12000 gives any surviving timer time to post; the count must stay at zero.
		idleUntil(() -> false, 12000);
		assertEquals(0, uploads[0]);
	}

	@Test
	public void keptPositionTravelsWithSubmitAndNotice() throws Exception {
		MainActivity main = signIn();
		Application app = RuntimeEnvironment.getApplication();
		LocationServer service = Robolectric.buildService(LocationServer.class).create().get();
		try {
			giveFix(app, 22.5, 113.75, "西区站");
		} finally {
			// The service is closed right after the fix, so the order and notice below can only
			// use the position that was kept.
			service.closeLocationTask();
		}
		OrderTabTest.record(main, "东区站", "1栋", "13900000001");
		JSONObject order = OrderTabTest.order("13900000001");
		// Recording an order sends the kept lat and lng with it.
		assertEquals("22.5 113.75", order.getString("lat") + " " + order.getString("lng"));

		ListView list = OrderTabTest.showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001");
		OrderTabTest.confirm(list, 0, R.id.order_item_button_notification);
		assertTrue(idleUntil(() -> "1".equals(order.optString("call_status"))));
		// The notification call sends the same kept position as call_lat and call_lng.
		assertEquals("22.5 113.75", order.getString("call_lat") + " " + order.getString("call_lng"));
	}
}

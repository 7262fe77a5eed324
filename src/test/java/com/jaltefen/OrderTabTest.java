/*
 * Drives the order tab end to end through Robolectric against the shared test server, waiting on
 * every asynchronous list load before asserting. Orders go in either through the input tab's rows
 * (record) or as a direct input_order request, and the three order pages are then read back as
 * comma-joined phone numbers. The tests share the static server: they read its orders and incomes
 * lists and set order statuses on it directly. idleUntil runs the main looper until a condition
 * holds. failLists swaps the list call for a failing answer, and is installed only after the pages
 * have loaded once, so each failure test checks how a page behaves when a later reload fails.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.BottomNavigation_Order;
import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import cn.jpush.android.api.JPushInterface;

import deliveryserver.DeliveryServer;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order tab (订单), on orders recorded through the input tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabTest extends ServerSupport {

	/** Chooses an entry in the input tab's picker that the button opens. */
	private static void pick(View button, String choice) {
		// Opens the picker and takes the latest dialog as that picker, so nothing else may open a
		// dialog between the click and the lookup.
		button.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		// Clicks every adapter entry equal to choice; when none matches, nothing is clicked and no
		// error is raised here.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(choice)) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** Records orders (station, building, phone, ...) through the input tab's rows and submit. */
	static void record(MainActivity main, String... rows) {
		// The input tab must be selected first so that recordedsingle_listview exists.
		main.findViewById(R.id.tab_rb_RecordedSingle).performClick();
		ListView list = (ListView) main.findViewById(R.id.recordedsingle_listview);
		// Values come in triples (station, building, phone), so nine values give three orders; a
		// count that is not a multiple of three would index past the array at r + 1 or r + 2.
		for (int r = 0; r < rows.length; r += 3) {
			int count = r / 3 + 1;
			// Row count - 1 only exists once the previous iteration's record_image1 click has laid
			// out a new row, so each pass waits for exactly count children.
			assertTrue(idleUntil(() -> list.getChildCount() == count));
			View row = list.getChildAt(count - 1);
			pick(row.findViewById(R.id.record_one), rows[r]);
			pick(row.findViewById(R.id.record_two), rows[r + 1]);
			((EditText) row.findViewById(R.id.record_autocompletetextview)).setText(rows[r + 2]);
			// A new row is added only between orders, so no empty extra row is left after the last
			// order.
			if (r + 3 < rows.length) {
				row.findViewById(R.id.record_image1).performClick();
			}
		}
		// The wait below expects exactly rows.length / 3 new server orders, e.g. before + 3 for
		// nine values.
		int before = server.orders.size();
		main.findViewById(R.id.record_submit).performClick();
		// 服务器收下这几单，输单列表回到一行空行（其他页面的提示可能晚到，不看最后一条提示）
		assertTrue(idleUntil(() -> server.orders.size() == before + rows.length / 3 && list.getChildCount() == 1
				&& "请选择".equals(((TextView) list.getChildAt(0).findViewById(R.id.record_one)).getText().toString())));
	}

	/** The phone numbers that a page's list shows, comma-joined. */
	private static String phones(ListView list) {
		// Reads only laid-out children, not the adapter, so rows scrolled out of view are left
		// out; an empty list gives "".
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.order_item_phone)).getText());
		}
		return out.toString();
	}

	/**
	 * The one-element array lets the lambda hand the found view back out; the expected phones
	 * double as the assertion message when the wait times out.
	 */
	static ListView showList(MainActivity main, int tab, int list, String phones) {
		main.findViewById(tab).performClick();
		ListView[] view = new ListView[1];
		assertTrue(phones, idleUntil(() -> (view[0] = (ListView) main.findViewById(list)) != null && phones.equals(phones(view[0]))));
		return view[0];
	}

	/** Clicks the row's button and confirms the dialog that it opens. */
	static void confirm(ListView list, int row, int button) {
		// Presses the row's button and then the positive button of the dialog it opened; the
		// effect arrives asynchronously, so callers wait afterwards.
		list.getChildAt(row).findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static ImageView icon(ListView list, int row) {
		// The drawable level of this icon separates called (1) from not called (0) rows in the
		// tests below.
		return (ImageView) list.getChildAt(row).findViewById(R.id.order_item_iamge);
	}

	/**
	 * Returns the first server order with this phone, or null once it has been deleted; the delete
	 * tests rely on that null.
	 */
	static JSONObject order(String phone) {
		for (JSONObject o : server.orders) {
			if (o.optString("phone").equals(phone)) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void eachPageListsItsOrdersAndAStationTapNarrowsTheList() {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "5栋", "13900000002", "东区站", "2栋", "13900000003");
		ListView list = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001,13900000002,13900000003");
		GridView grid = (GridView) main.findViewById(R.id.order_gridview);
		// Each station shows once in the grid, in the order it was first recorded: three orders at
		// two stations give two entries, with 西区站 second.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("西区站", grid.getAdapter().getItem(1));
		grid.performItemClick(null, 1, 1);
		assertTrue(idleUntil(() -> "13900000002".equals(phones(list))));
		// The address cell joins station and building with no separator.
		assertEquals("西区站5栋", ((TextView) list.getChildAt(0).findViewById(R.id.order_item_address)).getText());
	}

	@Test
	public void deliverThenCloseMoveTheOrderAfterConfirmAndBookTheFeeAndTheClosedPageDialsIt() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "6栋", "13900000002");
		ListView one = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001,13900000002");
		// The button alone changes nothing on the server: the status stays 未配送 until the dialog is
		// confirmed.
		one.getChildAt(0).findViewById(R.id.order_item_button_submit).performClick();
		assertEquals("未配送", order("13900000001").getString("status"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the delivery is confirmed, the order leaves the first page, and no income is booked
		// yet.
		assertTrue(idleUntil(() -> "13900000002".equals(phones(one))));
		assertEquals(0, server.incomes.size());

		// The delivered order now sits alone on the second page, whose row button offers 成交本单.
		ListView two = showList(main, R.id.order_two, R.id.order_two_listview, "13900000001");
		assertEquals("成交本单", ((TextView) two.getChildAt(0).findViewById(R.id.order_item_button_submit)).getText());
		confirm(two, 0, R.id.order_item_button_submit);
		assertTrue(idleUntil(() -> "".equals(phones(two))));
		showList(main, R.id.order_three, R.id.order_three_listview, "13900000001");
		assertEquals(1, server.incomes.size());
		JSONObject income = server.incomes.get(0);
		// Closing the order books exactly one income, carrying delivery_id "1", today's date from
		// StartupUtil.time(), the server's configured fee, and the closed order's id.
		assertEquals("1", income.getString("delivery_id"));
		assertEquals(StartupUtil.time(), income.getString("date"));
		assertEquals(server.data.getString("fee"), income.getString("income"));
		assertEquals(order("13900000001").getString("id"), income.getString("order_id"));

		main.findViewById(R.id.order_three_phones).performClick(); // 一键拨号 calls what 已成交 lists
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call button on the third page marks only the order it lists as called; the order
		// still on the first page keeps call_status "0".
		assertTrue(idleUntil(() -> "1".equals(order("13900000001").optString("call_status"))));
		assertEquals("0", order("13900000002").getString("call_status"));
	}

	@Test
	public void deleteAfterConfirmAndNotifyChangesTheCallIcon() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "东区站", "2栋", "13900000002", "西区站", "5栋", "13900000003");
		ListView list = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001,13900000002,13900000003");
		// Deleting removes the order from the server as well as from the list.
		confirm(list, 0, R.id.order_item_button_delete);
		assertTrue(idleUntil(() -> "13900000002,13900000003".equals(phones(list))));
		assertEquals(2, server.orders.size());

		// After the deletion, row 0 is 13900000002, so the notification call must mark only that
		// order.
		confirm(list, 0, R.id.order_item_button_notification);
		assertTrue(idleUntil(() -> "1".equals(order("13900000002").optString("call_status"))));
		assertEquals("0", order("13900000003").getString("call_status"));
		// Leaving the page and coming back forces a reload, so the icons reflect the new
		// call_status.
		main.findViewById(R.id.order_two).performClick();
		main.findViewById(R.id.order_one).performClick();
		assertTrue(idleUntil(() -> list.getChildCount() == 2 && icon(list, 0).getDrawable().getLevel() == 1));
		ImageView called = icon(list, 0);
		ImageView notCalled = icon(list, 1);
		assertEquals(0, notCalled.getDrawable().getLevel());
		// Levels alone could sit on one shared drawable; differing constant states show that the
		// two rows draw different images.
		assertNotSame(called.getDrawable().getCurrent().getConstantState(),
				notCalled.getDrawable().getCurrent().getConstantState());
	}

	@Test
	public void dialAllMarksEveryListedOrderCalledAndAPhoneTapCallsIt() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "5栋", "13900000002");
		ListView list = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001,13900000002");
		// Dial-all on the first page must mark every listed order as called.
		main.findViewById(R.id.order_phones).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> "1".equals(order("13900000001").optString("call_status"))
				&& "1".equals(order("13900000002").optString("call_status"))));

		// Drains every activity started so far, so the next started activity read below comes from
		// the phone tap.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		list.getChildAt(1).findViewById(R.id.order_item_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// Tapping a phone starts ACTION_CALL with a tel: URI for that row's own number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}

	/** Ten stations (more than the grid's three rows): the input tab's pickers offer only the area's
	 * two, so these orders go in with the signed input_order request that the tab sends. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void orderDownOpensAndClosesTheStationHeader() throws Exception {
		// Ten stations need four grid rows at three per row, which is what the opened header
		// height below is built from.
		MainActivity main = signIn();
		Map<String, String> map = new HashMap<String, String>();
		// Parallel comma-terminated lists: the i-th entries of first, second and phone together
		// form one order.
		map.put("first", "S1,S2,S3,S4,S5,S6,S7,S8,S9,S10,");
		map.put("second", "B,B,B,B,B,B,B,B,B,B,");
		map.put("phone", "1,2,3,4,5,6,7,8,9,10,");
		map.put("delivery_id", LocalStorageKeeper.select(main, "delivery_id"));
		map.put("delivery_name", LocalStorageKeeper.select(main, "delivery_name"));
		map.put("timestamp", new StartupUtil().TimeStamp(main));
		// getUrl builds the request URL from the map; opening and closing the stream is enough to
		// send the request.
		new URL(new StartupUtil().getUrl(map, StartupUtil.getHOST() + StartupUtil.getOrderInput())).openStream().close();
		main.findViewById(R.id.tab_rb_Order).performClick();
		assertTrue(idleUntil(() -> main.findViewById(R.id.order_gridview) != null
				&& ((GridView) main.findViewById(R.id.order_gridview)).getCount() == 10));
		View header = main.findViewById(R.id.order_one_title);
		// Integer arithmetic at density 2 (xhdpi): 2 * 308 / 3 = 205 px for the closed header.
		assertEquals(2 * 308 / 3, header.getLayoutParams().height);
		main.findViewById(R.id.order_down).performClick();
		// Once opened, the header fits all four station rows: 4 rows × density 2 × 100 / 3 = 266
		// px.
		assertEquals(4 * 2 * 100 / 3, header.getLayoutParams().height);
		main.findViewById(R.id.order_down).performClick();
		// The second tap closes the header again, this time to 306 * 2 / 3 = 204 px.
		assertEquals(306 * 2 / 3, header.getLayoutParams().height);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void stationHeadersFollowAFractionalDensity() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "5栋", "13900000002", "东区站", "2栋", "13900000003");
		// The statuses are set on the server's own JSON, leaving one order for each of the three
		// pages.
		order("13900000002").put("status", "已配送");
		order("13900000003").put("status", "已成交");
		select(main, R.id.tab_rb_Order);
		rows(main, R.id.order_listview, 1);
		// one row of stations at density 1.5: 1 * 1.5 * 100 / 3
		assertEquals(50, main.findViewById(R.id.order_one_title).getLayoutParams().height);
		rows(main, R.id.order_two_listview, 1); // the page beside it loads with it
		assertEquals(50, main.findViewById(R.id.order_two_title).getLayoutParams().height);
		// Selecting the second page also loads the third, so its list and header can be checked
		// without selecting it.
		select(main, R.id.order_two);
		rows(main, R.id.order_three_listview, 1);
		assertEquals(50, main.findViewById(R.id.order_three_title).getLayoutParams().height);
	}

	@Test
	public void aRowConfirmedWhileItsListReloadsActsOnItsOwnOrder() throws Exception {
		// The delivery on row 0 triggers a list reload, and the delete dialog for row 1 is opened
		// before that reload returns. The reload is then made to fail, and the confirm must still
		// delete the order the row showed, not whatever the list held later.
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "5栋", "13900000002");
		ListView list = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001,13900000002");
		confirm(list, 0, R.id.order_item_button_submit);
		list.getChildAt(1).findViewById(R.id.order_item_button_delete).performClick();
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		failLists(); // the list that the delivery reloads does not come
		assertTrue(idleUntil(() -> ShadowToast.showedToast("获取数据失败，请重新获取")));
		// Pressed only after the failure toast, so the dialog outlives the list it came from.
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> order("13900000002") == null));
		// The delivered order is untouched by the delete.
		assertEquals("已配送", order("13900000001").getString("status"));
	}

	/** Sends ten orders of 东区站 with phones prefix0..prefix9 and gives them this status. */
	private static void tenOrders(MainActivity main, String prefix, String status) throws Exception {
		// Sends the same input_order request as the header test; the phones are prefix followed by
		// 0..9, e.g. 137110 to 137119. Then every server order whose phone starts with the prefix
		// is given the status, so prefixes must not overlap other orders' phones.
		Map<String, String> map = new HashMap<String, String>();
		map.put("first", "东区站,".repeat(10));
		map.put("second", "1栋,".repeat(10));
		StringBuilder phones = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			phones.append(prefix).append(i).append(',');
		}
		map.put("phone", phones.toString());
		map.put("delivery_id", LocalStorageKeeper.select(main, "delivery_id"));
		map.put("delivery_name", LocalStorageKeeper.select(main, "delivery_name"));
		map.put("timestamp", new StartupUtil().TimeStamp(main));
		new URL(new StartupUtil().getUrl(map, StartupUtil.getHOST() + StartupUtil.getOrderInput())).openStream().close();
		for (JSONObject o : server.orders) {
			if (o.getString("phone").startsWith(prefix)) {
				o.put("status", status);
			}
		}
	}

	/** Waits until the list has laid out its rows (three fit) for this many orders. */
	private static ListView rows(MainActivity main, int list, int count) {
		// Three rows fit in the list area, so the adapter holds count orders while at most three
		// children are laid out.
		ListView[] view = new ListView[1];
		assertTrue(idleUntil(() -> (view[0] = (ListView) main.findViewById(list)) != null && view[0].getAdapter() != null
				&& view[0].getAdapter().getCount() == count && view[0].getChildCount() == Math.min(count, 3)));
		return view[0];
	}

	/** Selects the page, which refreshes it. */
	private static void select(MainActivity main, int page) {
		// The toasts are reset before the click, so later showedToast checks only see toasts from
		// this selection onward.
		assertTrue(idleUntil(() -> main.findViewById(page) != null));
		ShadowToast.reset();
		main.findViewById(page).performClick();
	}

	/** Waits for the failed load's toast; the list then scrolls with no rows, its adapter on the emptied lists. */
	private static void scrollsEmptyAfter(String toast, ListView list) {
		assertTrue(idleUntil(() -> ShadowToast.showedToast(toast)));
		// The scroll forces a fresh layout, which must then produce no rows from the emptied data.
		list.scrollListBy(3000);
		assertTrue(idleUntil(() -> list.getChildCount() == 0));
	}

	private static void failLists() {
		// Answers the list call with an empty text/plain body and status 500.
		server.route("input_order/get_input_order", true, call -> call.bytes("text/plain", new byte[0], 500));
	}

	@Test
	public void aFailedStationLoadOrPageRefreshLeavesAListThatScrolls() throws Exception {
		MainActivity main = signIn();
		tenOrders(main, "13711", "已配送");
		tenOrders(main, "13722", "已成交");
		select(main, R.id.tab_rb_Order);
		ListView two = rows(main, R.id.order_two_listview, 10); // the page beside 未配送 loads with it
		select(main, R.id.order_two);
		// Waits until the third page has loaded once before the failing route is installed.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("数据已更新")));
		ListView three = rows(main, R.id.order_three_listview, 10);
		failLists();
		((GridView) main.findViewById(R.id.order_two_gridview)).performItemClick(null, 0, 0);
		scrollsEmptyAfter("获取数据失败，请重新获取", two);
		select(main, R.id.order_three);
		scrollsEmptyAfter("获取数据失败,请重新获取", three);
	}

	@Test
	public void aFailedStationLoadOnTheClosedPageLeavesAListThatScrolls() throws Exception {
		MainActivity main = signIn();
		tenOrders(main, "13722", "已成交");
		select(main, R.id.tab_rb_Order);
		select(main, R.id.order_two);
		ListView three = rows(main, R.id.order_three_listview, 10);
		select(main, R.id.order_three);
		assertTrue(idleUntil(() -> ShadowToast.showedToast("数据已更新")));
		failLists();
		((GridView) main.findViewById(R.id.order_three_gridview)).performItemClick(null, 0, 0);
		scrollsEmptyAfter("获取数据失败，请重新获取", three);
	}

	@Test
	public void aSecondStationTapBeforeTheFirstAnswersShowsOnlyTheSecondStation() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001", "西区站", "5栋", "13900000002");
		order("13900000001").put("status", "已配送");
		order("13900000002").put("status", "已配送");
		select(main, R.id.tab_rb_Order);
		rows(main, R.id.order_two_listview, 2);
		select(main, R.id.order_two);
		assertTrue(idleUntil(() -> ShadowToast.showedToast("数据已更新")));
		GridView grid = (GridView) main.findViewById(R.id.order_two_gridview);
		assertEquals("西区站", grid.getAdapter().getItem(1));
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		ListView two = (ListView) main.findViewById(R.id.order_two_listview);
		assertTrue(idleUntil(() -> "13900000002".equals(phones(two))));
		// A condition that is never true just runs the looper for 500 ms, letting the earlier
		// answer arrive too; it must not replace the list.
		idleUntil(() -> false, 500); // both answers are in
		assertEquals("13900000002", phones(two));
	}

	@Test
	public void leavingBeforeThePagesLoadIsQuiet() throws Exception {
		signIn();
		// Leaving the tab before the list call's failing answer arrives must show no toasts at
		// all.
		assertEquals(0, toastsAfterLeavingTab(R.id.tab_rb_Order, R.id.order_listview, "input_order/get_input_order",
				call -> call.json(DeliveryServer.fail("暂无订单"))));
	}

	@Test
	public void leavingAfterAStationTapOnTheClosedPageIsQuiet() throws Exception {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001");
		order("13900000001").put("status", "已成交");
		// A second MainActivity is built so that it can be destroyed on its own.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		select(screen.get(), R.id.tab_rb_Order);
		select(screen.get(), R.id.order_two);
		rows(screen.get(), R.id.order_three_listview, 1);
		select(screen.get(), R.id.order_three);
		assertTrue(idleUntil(() -> ShadowToast.showedToast("数据已更新")));
		failLists();
		((GridView) screen.get().findViewById(R.id.order_three_gridview)).performItemClick(null, 0, 0);
		// The screen is destroyed before the failing answer is handled; after the toasts are
		// reset, a further second of looper time must show none.
		screen.pause().stop().destroy();
		ShadowToast.reset();
		idleUntil(() -> false, 1000);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void selectingAPageRefreshesIt() {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001");
		showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001");
		// The second order is recorded while the order tab was last shown. Clicking that tab again
		// still lists only the first order; selecting a page inside the tab is what refreshes it.
		record(main, "西区站", "5栋", "13900000002");
		ListView list = showList(main, R.id.tab_rb_Order, R.id.order_listview, "13900000001");
		main.findViewById(R.id.order_two).performClick();
		main.findViewById(R.id.order_one).performClick();
		assertTrue(idleUntil(() -> "13900000001,13900000002".equals(phones(list))));
	}

	@Test
	public void aTappedPushNotificationOpensTheOrderTab() {
		MainActivity main = signIn();
		record(main, "东区站", "1栋", "13900000001");
		// Simulates a tapped push notification: the app must start MainActivity with the order tab
		// checked and BottomNavigation_Order in place.
		main.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(MainActivity.class.getName())));
		// The captured intent is built into a new activity here, so the screen can be checked as
		// the notification tap would open it.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		assertEquals(R.id.tab_rb_Order,
				((RadioGroup) opened.findViewById(R.id.bottomNavigation_radiogroup)).getCheckedRadioButtonId());
		assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.bottomNavigation) instanceof BottomNavigation_Order);
		showList(opened, R.id.order_one, R.id.order_listview, "13900000001");
	}
}

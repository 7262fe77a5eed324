/*
 * Covers the "my" record screens through Robolectric against the shared test server: attendance,
 * income with its deductions, and the four request forms with their history list. Screens are
 * either built directly or opened from the intent that a tap starts. rows flattens each list row's
 * texts and icon levels into one string, so whole lists compare against expected lists. Date
 * fields are set through their picker dialogs, and query taps are followed at once by a relayout,
 * so a stale or repeated answer would show as extra rows. Several tests hold server answers on a
 * latch and destroy the screen first, checking that no dialog stays open and no late toast
 * appears.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltefen.bottomNavigation.R;
import com.jaltefen.bottommy.Checkwork_My;
import com.jaltefen.bottommy.Daily_affairs;
import com.jaltefen.bottommy.Daily_four_activity;
import com.jaltefen.bottommy.Daily_leave_record;
import com.jaltefen.bottommy.Daily_one_activity;
import com.jaltefen.bottommy.Daily_three_activity;
import com.jaltefen.bottommy.Daily_two_activity;
import com.jaltefen.bottommy.Income_my;

import deliveryserver.DeliveryServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends ServerSupport {
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/** Each row of the list as its texts, then "#level" of its icon if it has one. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A missing list or adapter gives an empty result, so idleUntil can poll before the view
		// or its adapter exists.
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Builds every adapter view afresh, so rows past the visible ones are included too.
			collect(adapter.getView(i, null, list), row);
			rows.add(row.toString().trim());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder out) {
		// Non-empty texts and image levels are appended, each followed by a space that the
		// caller's trim removes at the end, e.g. "… #4". Empty texts are skipped, and groups are
		// walked depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ImageView) {
			// Requires the image to have a drawable; a row without one would throw here.
			out.append('#').append(((ImageView) view).getDrawable().getLevel()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Taps the field, sets the picker dialog to the day (and the time, when it has a time picker), confirms. */
	private static String pick(TextView field, Calendar day) {
		// Two dialog layouts occur: one with only upload_datepicker, and one with datepicker_two
		// plus timepicker_two. Only the second one receives the hour and minute.
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = dialog.findViewById(R.id.upload_datepicker);
		TimePicker time = dialog.findViewById(R.id.timepicker_two);
		if (date == null) {
			date = dialog.findViewById(R.id.datepicker_two);
			time.setCurrentHour(day.get(Calendar.HOUR_OF_DAY));
			time.setCurrentMinute(day.get(Calendar.MINUTE));
		}
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so the field shows its new text before it is read; callers
		// assert on the returned text.
		shadowOf(Looper.getMainLooper()).idle();
		return field.getText().toString();
	}

	private static Calendar day(int year, int month, int dayOfMonth, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Takes a 1-based month and converts it to Calendar's 0-based one; seconds and
		// milliseconds keep the current values.
		c.set(year, month - 1, dayOfMonth, hour, minute);
		return c;
	}

	/** Taps the view and opens the screen that it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// Skips intents started for other screens; if none matches, next is null and the assertion
		// fails.
		from.findViewById(id).performClick();
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
		assertNotNull(next);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void submit(Activity screen, int button, String toast) {
		// Resetting first means the expected toast must come from this tap.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		assertTrue(idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Taps the button, then lays the list out anew (as a scroll does) before any answer can come. */
	private static void tapAndLay(Activity screen, int button, int list) {
		screen.findViewById(button).performClick();
		View v = screen.findViewById(list);
		// Growing the bounds by one pixel forces a new layout right after the tap, before the
		// looper can deliver the answer.
		v.layout(0, 0, v.getWidth() + 1, v.getHeight() + 1);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void attendanceListsTheMonthUpToTheChosenDateWithStatusIcons() throws Exception {
		signIn();
		Calendar today = Calendar.getInstance();
		// A rest day on today's date must show as icon level 4 at the end of the current month's
		// list.
		server.courier("1").getJSONArray("attendance")
				.put(new JSONObject().put("date", DAY.format(today.getTime())).put("work_status", "rest"));
		Checkwork_My check = Robolectric.buildActivity(Checkwork_My.class).setup().get();
		ListView list = check.findViewById(R.id.checkwork_listview);
		assertTrue(idleUntil(() -> !rows(list).isEmpty()));
		List<String> rows = rows(list);
		assertTrue(rows.get(rows.size() - 1).endsWith(DAY.format(today.getTime()) + " #4"));

		TextView date = check.findViewById(R.id.check_secet_time);
		assertEquals("2026-12-03", pick(date, day(2026, 12, 3, 0, 0)));
		// The list must hold the chosen month's days up to the chosen day, with weekday and status
		// icon.
		tapAndLay(check, R.id.check_select_time_button, R.id.checkwork_listview);
		List<String> december = Arrays.asList("1 星期二 2026-12-01 #2", "2 星期三 2026-12-02 #0", "3 星期四 2026-12-03 #1");
		assertTrue(idleUntil(() -> rows(list).equals(december)));

		pick(date, day(2026, 10, 3, 0, 0));
		tapAndLay(check, R.id.check_select_time_button, R.id.checkwork_listview);
		// A month with no attendance gives the toast and an empty list.
		assertTrue(idleUntil(() -> "本月暂无考勤记录".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(rows(list).isEmpty());
	}

	@Test
	public void incomeShowsTheDaysIncomeAndOnTheSecondPartItsDeductions() throws Exception {
		signIn();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String today = DAY.format(Calendar.getInstance().getTime()), before = DAY.format(yesterday.getTime());
		// Four incomes: two today and one yesterday for courier 1, one today for courier 2. Only
		// courier 1's two rows for today show, and the toast sums them: 5 + 5 = 10 元.
		for (String[] in : new String[][] { { "1", today }, { "1", today }, { "1", before }, { "2", today } }) {
			server.incomes.add(new JSONObject().put("delivery_id", in[0]).put("date", in[1]).put("income", "5")
					.put("order_id", String.valueOf(server.incomes.size())));
		}
		server.courier("1").getJSONArray("deductions")
				.put(new JSONObject().put("date", today).put("cut_money", "3").put("content", "超时"))
				.put(new JSONObject().put("date", before).put("cut_money", "8").put("content", "差评"));

		Income_my income = Robolectric.buildActivity(Income_my.class).setup().get();
		assertTrue(idleUntil(() -> rows(income.findViewById(R.id.income_one_listview))
				.equals(Arrays.asList(today + " +5", today + " +5"))));
		assertEquals("当天收入10元", ShadowToast.getTextOfLatestToast());
		assertEquals(before, pick(income.findViewById(R.id.income_secet_time), yesterday));
		// tapped twice: the list learns of each clear, and the overtaken first answer adds no rows
		tapAndLay(income, R.id.income_select_time_button, R.id.income_one_listview);
		tapAndLay(income, R.id.income_select_time_button, R.id.income_one_listview);
		assertTrue(idleUntil(() -> rows(income.findViewById(R.id.income_one_listview))
				.equals(Arrays.asList(before + " +5"))));

		((ViewGroup) income.findViewById(R.id.segment_button)).getChildAt(1).performClick();
		assertTrue(idleUntil(() -> rows(income.findViewById(R.id.income_two_listview))
				.equals(Arrays.asList(today + " 超时 -3"))));
		assertFalse(income.findViewById(R.id.income_one_listview).isShown());
		pick(income.findViewById(R.id.income_two_secet_time), yesterday);
		tapAndLay(income, R.id.income_two_select_time_button, R.id.income_two_listview);
		tapAndLay(income, R.id.income_two_select_time_button, R.id.income_two_listview);
		assertTrue(idleUntil(() -> rows(income.findViewById(R.id.income_two_listview))
				.equals(Arrays.asList(before + " 差评 -8"))));
		// For a further second, the two parts together may never exceed the two expected rows, so
		// no overtaken answer can add duplicates.
		assertFalse(idleUntil(() -> rows(income.findViewById(R.id.income_one_listview)).size()
				+ rows(income.findViewById(R.id.income_two_listview)).size() > 2, 1000));
	}

	@Test
	public void incomeScreenLeftBeforeItsAnswersShowsNothingAndRecreatedShowsEachPartOnce() throws Exception {
		signIn();
		CountDownLatch answer = new CountDownLatch(1);
		for (String call : new String[] { "my/get_add_money", "my/get_min_money" }) {
			// Both calls are held on the latch for up to 5 s, so the screen is recreated and then
			// destroyed with their answers still pending.
			server.route(call, true, c -> {
				answer.await(5, TimeUnit.SECONDS);
				c.json(DeliveryServer.ok("").put("income", new JSONArray()).put("min_money", new JSONArray()));
			});
		}
		ActivityController<Income_my> screen = Robolectric.buildActivity(Income_my.class).setup();
		((ViewGroup) screen.get().findViewById(R.id.segment_button)).getChildAt(1).performClick();
		// After recreation, the content holds exactly two part views and shows the first part
		// again, even though the second was selected before.
		ViewGroup content = screen.recreate().get().findViewById(R.id.fl_content);
		assertEquals(2, content.getChildCount());
		assertTrue(screen.get().findViewById(R.id.income_one_listview).isShown());
		assertFalse(screen.get().findViewById(R.id.income_two_listview).isShown());

		screen.pause().stop().destroy();
		ShadowToast.reset();
		answer.countDown();
		// Answers released after destroy must not produce any toast within a second.
		assertFalse(idleUntil(() -> ShadowToast.shownToastCount() > 0, 1000));
	}

	/** Opens the screen with the call's answer held and leaves it; is its dialog still open once it has gone? */
	private static boolean openAfterLeaving(Class<? extends Activity> type, String call) {
		// Holds the call's answer, a failure whose message is the call name, and destroys the
		// screen while its loading dialog is up. The toast wait confirms that the answer was
		// handled after destroy.
		CountDownLatch answer = new CountDownLatch(1);
		server.route(call, true, c -> {
			answer.await(5, TimeUnit.SECONDS);
			c.json(DeliveryServer.fail(call));
		});
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		boolean open = loading.isShowing();
		answer.countDown();
		assertTrue(idleUntil(() -> call.equals(ShadowToast.getTextOfLatestToast())));
		return open;
	}

	@Test
	public void attendanceAndRequestListsLeftWhileLoadingCloseTheirDialogs() {
		signIn();
		assertFalse(openAfterLeaving(Checkwork_My.class, "my/get_work_recode"));
		assertFalse(openAfterLeaving(Daily_leave_record.class, "my/get_apply_leave"));
	}

	@Test
	public void fourRequestsCheckTheirFieldsAndAreListedAfterEarlierOnesWithTypeAndApproval() {
		signIn();
		String sent = "申请已提交，请等待审核";
		Daily_affairs affairs = Robolectric.buildActivity(Daily_affairs.class).setup().get();

		Daily_one_activity leave = open(affairs, R.id.daily_leave, Daily_one_activity.class);
		submit(leave, R.id.daily_one_submit, "请填写原因");
		type(leave, R.id.adily_one_edittext, "家里有事");
		assertEquals("2026-12-20 09:30", pick(leave.findViewById(R.id.one_time_daily), day(2026, 12, 20, 9, 30)));
		pick(leave.findViewById(R.id.two_time_daily), day(2026, 12, 21, 18, 0));
		submit(leave, R.id.daily_one_submit, sent);

		Daily_two_activity quit = open(affairs, R.id.daily_quit, Daily_two_activity.class);
		type(quit, R.id.daily_two_edittext, "回老家");
		submit(quit, R.id.daily_two_submit, "请输入姓名");
		type(quit, R.id.daily_two_edname, "张三");
		pick(quit.findViewById(R.id.two_time_daily), day(2026, 1, 5, 0, 0));
		pick(quit.findViewById(R.id.daily_two_time_daily), day(2026, 12, 31, 0, 0));
		submit(quit, R.id.daily_two_submit, sent);

		Daily_three_activity ask = open(affairs, R.id.daily_adjustment, Daily_three_activity.class);
		submit(ask, R.id.daily_three_submit, "请填写原因");
		type(ask, R.id.adily_three_edittext, "想去西区站");
		submit(ask, R.id.daily_three_submit, sent);

		Daily_four_activity manager = open(affairs, R.id.daily_apply, Daily_four_activity.class);
		submit(manager, R.id.daily_four_submit, "理由不能为空");
		type(manager, R.id.daily_four_edittext, "熟悉片区");
		submit(manager, R.id.daily_four_submit, sent);

		Daily_leave_record record = open(affairs, R.id.daily_affairs_intentrecord, Daily_leave_record.class);
		List<String> expected = Arrays.asList("#0 申请成为城市经理 至 熟悉片区", "#0 申请调店 至 想去西区站",
				"#0 申请离职 2026-01-05 至 2026-12-31 回老家", "#0 申请请假 2026-12-20 09:30 至 2026-12-21 18:00 家里有事",
				"#1 申请请假 2026-11-10 09:00 至 2026-11-11 18:00 感冒发烧", "#2 申请离职 2026-09-01 至 2026-09-30 准备考研");
		ListView list = record.findViewById(R.id.daily_record_listview);
		assertTrue(idleUntil(() -> !rows(list).isEmpty()));
		assertEquals(expected, rows(list));
		// The toast counts all six listed requests.
		assertEquals("共6条申请记录", ShadowToast.getTextOfLatestToast());
	}
}

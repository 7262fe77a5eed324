/*
 * Replacement server (see DeliveryServer): the courier's attendance (get_work_recode), the day's
 * income and deductions (get_add_money, get_min_money) and the courier's requests (apply_leave,
 * get_apply_leave), kept after the ones that the data file seeds.
 */
package deliveryserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers five routes that read the courier record from s.courier and the shared s.incomes list,
 * filtering each by delivery_id and an exact date string; parse accepts only a strict
 * ten-character yyyy-MM-dd, and money drops the decimal part of whole sums, so 12.0 shows as 12
 * while 12.5 stays 12.5.
 */
class RecordApi {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	static void register(final DeliveryServer s) {
		// The courier's attendance days in the month of date, up to date, in date order.
		s.route("my/get_work_recode", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			String date = call.get("date");
			if (c == null || parse(date) == null) {
				call.json(DeliveryServer.fail(c == null ? "配送员不存在" : "日期格式不对").put("data", new JSONArray()));
				return;
			}
			List<JSONObject> days = new ArrayList<JSONObject>();
			JSONArray attendance = c.getJSONArray("attendance");
			for (int i = 0; i < attendance.length(); i++) {
				String d = attendance.getJSONObject(i).getString("date");
				if (d.startsWith(date.substring(0, 8)) && d.compareTo(date) <= 0) {
					days.add(attendance.getJSONObject(i));
				}
			}
			days.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
			JSONArray data = new JSONArray();
			for (JSONObject a : days) {
				Calendar d = parse(a.getString("date"));
				data.put(new JSONObject().put("time", a.getString("date"))
						.put("week", WEEK[d.get(Calendar.DAY_OF_WEEK) - 1])
						.put("days", String.valueOf(d.get(Calendar.DAY_OF_MONTH)))
						.put("work_status", a.getString("work_status")));
			}
			call.json((data.length() == 0 ? DeliveryServer.fail("本月暂无考勤记录")
					: DeliveryServer.ok("共" + data.length() + "天")).put("data", data));
		});

		// That date's income, booked per completed order.
		s.route("my/get_add_money", true, call -> {
			JSONArray income = new JSONArray();
			double sum = 0;
			for (JSONObject in : s.incomes) {
				if (in.getString("delivery_id").equals(call.get("delivery_id"))
						&& in.getString("date").equals(call.get("date"))) {
					income.put(new JSONObject().put("date", in.getString("date")).put("income", in.getString("income")));
					sum += Double.parseDouble(in.getString("income"));
				}
			}
			call.json(DeliveryServer.ok(income.length() == 0 ? "当天没有收入" : "当天收入" + money(sum) + "元")
					.put("income", income));
		});

		// That date's deductions, with their reasons.
		s.route("my/get_min_money", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			JSONArray minMoney = new JSONArray();
			double sum = 0;
			JSONArray deductions = c == null ? new JSONArray() : c.getJSONArray("deductions");
			for (int i = 0; i < deductions.length(); i++) {
				JSONObject d = deductions.getJSONObject(i);
				if (d.getString("date").equals(call.get("date"))) {
					minMoney.put(new JSONObject().put("date", d.getString("date"))
							.put("cut_money", d.getString("cut_money")).put("content", d.getString("content")));
					sum += Double.parseDouble(d.getString("cut_money"));
				}
			}
			call.json(DeliveryServer.ok(minMoney.length() == 0 ? "当天没有扣款" : "当天扣款" + money(sum) + "元")
					.put("min_money", minMoney));
		});

		// Keeps a request (1 leave, 2 resignation, 3 请示, 4 city manager) as pending (confirm "0").
		s.route("my/apply_leave", true, call -> {
			String applyFor = call.get("apply_for");
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("配送员不存在"));
			} else if (!applyFor.matches("[1-4]")) {
				call.json(DeliveryServer.fail("申请类型不对"));
			} else if (applyFor.equals("2") && call.get("name").trim().isEmpty()) {
				call.json(DeliveryServer.fail("请输入姓名"));
			} else if (call.get("reason").trim().isEmpty()) {
				call.json(DeliveryServer.fail("请填写原因"));
			} else {
				c.getJSONArray("applications").put(new JSONObject().put("apply_for", applyFor)
						.put("name", call.get("name")).put("reason", call.get("reason")).put("start", call.get("start"))
						.put("end", call.get("end")).put("confirm", "0"));
				call.json(DeliveryServer.ok("申请已提交，请等待审核"));
			}
		});

		// The courier's requests, seeded and new, newest first.
		s.route("my/get_apply_leave", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			JSONArray applications = c == null ? new JSONArray() : c.getJSONArray("applications");
			JSONArray data = new JSONArray();
			for (int i = applications.length() - 1; i >= 0; i--) {
				JSONObject a = applications.getJSONObject(i);
				data.put(new JSONObject().put("start", a.getString("start")).put("end", a.getString("end"))
						.put("reason", a.getString("reason")).put("confirm", a.getString("confirm"))
						.put("apply_for", a.getString("apply_for")));
			}
			call.json(DeliveryServer.ok(data.length() == 0 ? "暂无申请记录" : "共" + data.length() + "条申请记录")
					.put("data", data));
		});
	}

	/** A yyyy-MM-dd date, or null. */
	private static Calendar parse(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(date));
			return date.length() == 10 ? c : null;
		} catch (ParseException e) {
			return null;
		}
	}

	private static String money(double sum) {
		return sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
	}
}

/*
 * Replacement server (see DeliveryServer): the courier's own tab (我的): the day's figures, the
 * balance page, the self-signing page and its form, the invitation code, feedback.
 */
package deliveryserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

class MyApi {
	static void register(final DeliveryServer s) {
		// 当天的收入合计、扣款条数和当前工作状态
		s.route("my/get_income_count", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			BigDecimal money = BigDecimal.ZERO;
			for (JSONObject income : s.incomes.toArray(new JSONObject[0])) {
				if (income.getString("delivery_id").equals(c.getString("id")) && income.getString("date").equals(call.get("date"))) {
					money = money.add(new BigDecimal(income.getString("income")));
				}
			}
			int count = 0;
			JSONArray deductions = deductions(c);
			for (int i = 0; i < deductions.length(); i++) {
				if (deductions.getJSONObject(i).getString("date").equals(call.get("date"))) {
					count++;
				}
			}
			call.json(DeliveryServer.ok("").put("count_money", money.toPlainString())
					.put("out_of_line_count", String.valueOf(count)).put("work_status", c.optString("work_status")));
		});

		// 提现页：收入合计减去扣款合计
		s.route("my/cash_and_return", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.html(page("提现", "<p>没有这个配送员</p>"));
				return;
			}
			BigDecimal income = BigDecimal.ZERO;
			for (JSONObject one : s.incomes.toArray(new JSONObject[0])) {
				if (one.getString("delivery_id").equals(c.getString("id"))) {
					income = income.add(new BigDecimal(one.getString("income")));
				}
			}
			BigDecimal cut = BigDecimal.ZERO;
			JSONArray deductions = deductions(c);
			for (int i = 0; i < deductions.length(); i++) {
				cut = cut.add(new BigDecimal(deductions.getJSONObject(i).getString("cut_money")));
			}
			call.html(page("提现", "<h3>" + c.getString("name") + "</h3><p>收入：" + income.toPlainString()
					+ "元</p><p>扣款：" + cut.toPlainString() + "元</p><p>余额：" + income.subtract(cut).toPlainString() + "元</p>"));
		});

		// 自主签约页：按钮由页面脚本调用 js.acllJs() 打开填写信息的界面
		s.route("self_sign_work", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.html(page("自主签约", "<p>没有这个配送员</p>"));
				return;
			}
			call.html(page("自主签约", "<h3>" + c.getString("name") + "，欢迎自主签约</h3><p>签约信息："
					+ (c.has("information") ? "已提交" : "未提交") + "</p>"
					+ "<button onclick=\"js.acllJs()\">填写签约信息</button>"));
		});

		s.route("self_sign_work/submit", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			JSONObject information = new JSONObject();
			for (String key : new String[] { "full_name", "id_card", "bankcard", "open_an_account", "address", "grade" }) {
				if (call.get(key).trim().isEmpty()) {
					call.json(DeliveryServer.fail("信息不完整"));
					return;
				}
				information.put(key, call.get(key));
			}
			c.put("information", information.put("time", DeliveryServer.now()));
			call.json(DeliveryServer.ok("提交成功"));
		});

		// 邀请码和带邀请码的注册页地址
		s.route("my/get_invate_code", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			String code = c.optString("invite_code");
			call.json(DeliveryServer.ok("").put("data", new JSONObject().put("code", code)
					.put("url", call.base + "index.php/delivery_app/my/invite?code=" + code)));
		});

		s.route("my/invite", false, call -> call.html(page("邀请注册", "<p>下载配送员应用：<a href=\""
				+ s.data.getString("url") + "\">" + s.data.getString("url") + "</a></p><p>注册时填写邀请码："
				+ call.get("code") + "</p>")));

		s.route("my/feedback", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null || call.get("content").trim().isEmpty()) {
				call.json(DeliveryServer.fail(c == null ? "没有这个配送员" : "请填写内容"));
				return;
			}
			if (!c.has("feedback")) {
				c.put("feedback", new JSONArray());
			}
			c.getJSONArray("feedback").put(new JSONObject().put("content", call.get("content")).put("time", DeliveryServer.now()));
			call.json(DeliveryServer.ok("感谢您的反馈"));
		});
	}

	/** The courier's deductions (seeded), or none. */
	static JSONArray deductions(JSONObject c) {
		JSONArray deductions = c.optJSONArray("deductions");
		return deductions == null ? new JSONArray() : deductions;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}

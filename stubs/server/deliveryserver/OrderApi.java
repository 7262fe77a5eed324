/*
 * Replacement server (see DeliveryServer): the order tab's calls. get_input_order lists the
 * courier's orders in one status (optionally narrowed to a station or "station:building");
 * delived_and_done_order moves an order one step (未配送 → 已配送 → 已成交, booking the fee as
 * income on the last); del_input_order deletes one; phone_call marks orders called.
 */
package deliveryserver;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers four routes that read and change the shared s.orders list only while holding its lock,
 * and find relies on its caller already holding that lock; when the step route moves an order to
 * the last entry of STEPS, it also appends an income row to s.incomes under that list's own lock.
 */
class OrderApi {
	/** The keys of an order that get_input_order lists. */
	static final String[] KEYS = { "id", "name", "first_addassort", "second_addassort", "phone", "order_time",
			"platform_order_id", "platform_name", "call_status" };
	static final List<String> STEPS = Arrays.asList("未配送", "已配送", "已成交");

	static void register(final DeliveryServer s) {
		s.route("input_order/get_input_order", true, call -> {
			String narrow = call.get("first_addassort");
			JSONArray data = new JSONArray();
			Set<String> stations = new LinkedHashSet<String>();
			StringBuilder ids = new StringBuilder();
			StringBuilder phones = new StringBuilder();
			synchronized (s.orders) {
				for (JSONObject o : s.orders) {
					String first = o.getString("first_addassort");
					if (!o.getString("delivery_id").equals(call.get("delivery_id"))
							|| !o.getString("status").equals(call.get("status")) || !narrow.isEmpty()
							&& !narrow.equals(first) && !narrow.equals(first + ":" + o.getString("second_addassort"))) {
						continue;
					}
					JSONObject row = new JSONObject();
					for (String key : KEYS) {
						row.put(key, o.getString(key));
					}
					data.put(row);
					stations.add(first);
					ids.append(ids.length() == 0 ? "" : ",").append(o.getString("id"));
					phones.append(phones.length() == 0 ? "" : ",").append(o.getString("phone"));
				}
			}
			JSONObject answer = data.length() == 0 ? DeliveryServer.fail("暂无" + call.get("status") + "订单")
					: DeliveryServer.ok("共" + data.length() + "单");
			call.json(answer.put("all_id", ids.toString()).put("all_phone", phones.toString()).put("data", data)
					.put("first", new JSONArray(stations)));
		});

		s.route("input_order/delived_and_done_order", true, call -> {
			synchronized (s.orders) {
				JSONObject o = find(s, call.get("id"), call.get("delivery_id"));
				int step = STEPS.indexOf(call.get("status"));
				if (o == null || step < 0 || step + 1 >= STEPS.size() || !o.getString("status").equals(call.get("status"))) {
					call.json(DeliveryServer.fail("订单不存在或已处理"));
					return;
				}
				o.put("status", STEPS.get(step + 1));
				if (step + 1 == STEPS.size() - 1) {
					synchronized (s.incomes) {
						s.incomes.add(new JSONObject().put("delivery_id", o.getString("delivery_id"))
								.put("date", DeliveryServer.today()).put("income", s.data.getString("fee"))
								.put("order_id", o.getString("id")));
					}
				}
				call.json(DeliveryServer.ok(step == 0 ? "配送成功" : "成交成功"));
			}
		});

		s.route("input_order/del_input_order", true, call -> {
			synchronized (s.orders) {
				JSONObject o = find(s, call.get("id"), call.get("delivery_id"));
				call.json(o != null && s.orders.remove(o) ? DeliveryServer.ok("删除成功") : DeliveryServer.fail("订单不存在"));
			}
		});

		// 通知 sends one order's id, 一键拨号 all listed ids (all_id); neither sends delivery_id.
		s.route("input_order/phone_call", true, call -> {
			List<String> ids = call.get("id").isEmpty() ? Arrays.asList(call.get("all_id").split(","))
					: Arrays.asList(call.get("id"));
			int called = 0;
			synchronized (s.orders) {
				for (String id : ids) {
					JSONObject o = find(s, id, null);
					if (o != null) {
						o.put("call_status", "1").put("call_lat", call.get("lat")).put("call_lng", call.get("lng"));
						System.out.println("phone_call: calling " + o.getString("phone") + " for order " + id);
						called++;
					}
				}
			}
			call.json(called == 0 ? DeliveryServer.fail("订单不存在")
					: DeliveryServer.ok(call.get("id").isEmpty() ? "已拨打" + called + "单" : "通知成功"));
		});
	}

	/** The order with this id (of this courier, unless null); the caller holds s.orders. */
	private static JSONObject find(DeliveryServer s, String id, String deliveryId) throws Exception {
		for (JSONObject o : s.orders) {
			if (o.getString("id").equals(id) && (deliveryId == null || o.getString("delivery_id").equals(deliveryId))) {
				return o;
			}
		}
		return null;
	}
}

/*
 * Replacement server (see DeliveryServer): the input tab's calls. input_order records one phone
 * order per comma-separated entry; notice is the page at the login answer's notify_url, with the
 * notice text of the data file.
 */
package deliveryserver;

import org.json.JSONObject;

class InputApi {
	static void register(final DeliveryServer s) {
		s.route("input_order", true, call -> {
			String[] first = call.get("first").split(",");
			String[] second = call.get("second").split(",");
			String[] phone = call.get("phone").split(",");
			int count = 0;
			for (int i = 0; i < first.length; i++) {
				if (first[i].trim().isEmpty()) {
					continue;
				}
				String id = s.newId();
				JSONObject order = new JSONObject().put("id", id).put("name", call.get("delivery_name"))
						.put("first_addassort", first[i]).put("second_addassort", i < second.length ? second[i] : "")
						.put("phone", i < phone.length ? phone[i].trim() : "").put("order_time", DeliveryServer.now())
						.put("platform_order_id", "D" + id).put("platform_name", "电话单").put("call_status", "0")
						.put("delivery_id", call.get("delivery_id")).put("status", "未配送").put("date", DeliveryServer.today())
						.put("lat", call.get("lat")).put("lng", call.get("lng"));
				synchronized (s.orders) {
					s.orders.add(order);
				}
				count++;
			}
			call.json(DeliveryServer.ok("成功提交" + count + "单"));
		});

		s.route("notice", false, call -> {
			String notice = s.data.getString("notice").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			call.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>公告</title></head>"
					+ "<body><h3>公告</h3><p>" + notice + "</p></body></html>");
		});
	}
}

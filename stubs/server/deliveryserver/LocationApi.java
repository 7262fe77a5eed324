/*
 * Replacement server (see DeliveryServer): the location screen's calls. login/get_work_status answers
 * the courier's work status; login/upload_location sets it and keeps the position sent with it.
 */
package deliveryserver;

import org.json.JSONObject;

class LocationApi {
	static void register(final DeliveryServer s) {
		registerWorkStatus(s);
	}

	/** The location screen (login/get_work_status, login/upload_location), on the courier's JSONObject. */
	static void registerWorkStatus(final DeliveryServer s) {
		s.route("login/get_work_status", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			call.json(DeliveryServer.ok("").put("work_status", c.optString("work_status")));
		});

		s.route("login/upload_location", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			c.put("work_status", call.get("work_status")).put("lat", call.get("lat"))
					.put("lng", call.get("lng")).put("location", call.get("location"));
			call.json(DeliveryServer.ok("状态已更新").put("work_status", c.getString("work_status")));
		});
	}
}

/*
 * Replacement server (see DeliveryServer): the courier's work status and position.
 * login/get_work_status answers the work status; login/upload_location (the location screen) and
 * upload_location (the background service, every ten seconds, with the status 定位) set it and keep
 * the position sent with it.
 */
package deliveryserver;

import org.json.JSONObject;

class LocationApi {
	static void register(final DeliveryServer s) {
		s.route("login/get_work_status", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			call.json(DeliveryServer.ok("").put("work_status", c.optString("work_status")));
		});

		DeliveryServer.Handler keep = call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			c.put("work_status", call.get("work_status")).put("lat", call.get("lat"))
					.put("lng", call.get("lng")).put("location", call.get("location"));
			call.json(DeliveryServer.ok("状态已更新").put("work_status", c.getString("work_status")));
		};
		s.route("login/upload_location", true, keep);
		s.route("upload_location", true, keep);
	}
}

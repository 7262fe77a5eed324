/*
 * Replacement server (see DeliveryServer): the courier's position and work status.
 */
package deliveryserver;

import org.json.JSONObject;

class LocationApi {
	static void register(final DeliveryServer s) {
		// 后台定位服务每十秒上报一次：保存最新位置，工作状态为“定位”
		s.route("upload_location", true, call -> {
			JSONObject c = s.courier(call.get("delivery_id"));
			if (c == null) {
				call.json(DeliveryServer.fail("没有这个配送员"));
				return;
			}
			c.put("work_status", call.get("work_status")).put("location", call.get("location"))
					.put("lat", call.get("lat")).put("lng", call.get("lng"));
			call.json(DeliveryServer.ok("上报成功"));
		});
	}
}

/*
 * Replacement server (see DeliveryServer): get_timestamp and login.
 */
package deliveryserver;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginApi {
	static void register(final DeliveryServer s) {
		s.route("get_timestamp", false, call -> call.json(DeliveryServer.ok("")
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("version", s.data.getString("version"))
				.put("url", s.data.getString("url"))));

		s.route("login", true, call -> {
			JSONObject c = s.courierByLogin(call.get("username"));
			if (c == null || !c.getString("password").equals(call.get("password"))) {
				call.json(DeliveryServer.fail("帐号或密码错误"));
				return;
			}
			JSONArray allAddress = new JSONArray();
			JSONArray stations = s.area(c.getString("area_id")).getJSONArray("stations");
			for (int i = 0; i < stations.length(); i++) {
				allAddress.put(new JSONObject().put("first", stations.getJSONObject(i).getString("name"))
						.put("second", stations.getJSONObject(i).getJSONArray("buildings")));
			}
			JSONObject data = new JSONObject();
			for (String key : new String[] { "id", "area_id", "shop_id", "password", "name", "phone" }) {
				data.put(key, c.getString(key));
			}
			data.put("username", c.getString("name")).put("all_address", allAddress);
			call.json(DeliveryServer.ok("登录成功").put("data", data)
					.put("notify", s.data.getString("notice"))
					.put("notify_url", call.base + "index.php/delivery_app/notice"));
		});
	}
}

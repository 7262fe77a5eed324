/*
 * Replacement server (see DeliveryServer): the uploaded platform orders (upload_order/...), and the
 * storage that stands in for the picture cloud: get_new_qiniu_token hands out a token and the
 * address to upload to; storage/ takes a POST whose body is the picture (token in the query),
 * keeps it under a key of its own and serves it back at storage/KEY.
 */
package deliveryserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers routes that keep uploaded orders, tokens and pictures only in a list and maps created
 * inside register, so they are lost on restart and never reach s.data; a storage POST needs a
 * token from get_new_qiniu_token, submit_upload needs the key that POST returned as its pic, and
 * get_order returns the storage address for building picture links.
 */
class UploadApi {
	static void register(final DeliveryServer s) {
		final List<JSONObject> uploads = new ArrayList<JSONObject>();
		final Map<String, String> tokens = new ConcurrentHashMap<String, String>(); // token -> delivery_id
		final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		final Map<String, String> types = new ConcurrentHashMap<String, String>();

		s.route("upload_order/get_all_shop_platform", true, call -> call.json(DeliveryServer.ok("")
				.put("shops", s.data.getJSONArray("shops"))
				.put("platforms", s.data.getJSONArray("platforms"))));

		s.route("upload_order/get_new_qiniu_token", true, call -> {
			if (s.courier(call.get("delivery_id")) == null) {
				call.json(DeliveryServer.fail("配送员不存在"));
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, call.get("delivery_id"));
			call.json(DeliveryServer.ok("").put("token", token)
					.put("up_url", call.base + "index.php/delivery_app/storage/"));
		});

		s.routeTree("storage", call -> {
			if (call.exchange.getRequestMethod().equals("POST")) {
				if (!tokens.containsKey(call.get("token"))) {
					call.bytes("application/json", "{\"error\":\"invalid token\"}".getBytes("UTF-8"), 401);
					return;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = call.exchange.getRequestBody();
				in.transferTo(body);
				if (body.size() == 0) {
					call.bytes("application/json", "{\"error\":\"empty file\"}".getBytes("UTF-8"), 400);
					return;
				}
				String key = "pic" + s.newId();
				files.put(key, body.toByteArray());
				String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
				types.put(key, type == null ? "application/octet-stream" : type);
				call.json(new JSONObject().put("key", key));
				return;
			}
			String path = call.exchange.getRequestURI().getRawPath();
			String key = path.substring(path.lastIndexOf('/') + 1);
			if (!files.containsKey(key)) {
				call.bytes("text/plain", "no such file".getBytes("UTF-8"), 404);
				return;
			}
			call.bytes(types.get(key), files.get(key), 200);
		});

		s.route("upload_order/submit_upload", true, call -> {
			for (String k : new String[] { "shop_name", "platform_name", "platform_order_id", "sum_price" }) {
				if (call.get(k).trim().isEmpty()) {
					call.json(DeliveryServer.fail("订单信息不完整"));
					return;
				}
			}
			if (!files.containsKey(call.get("pic"))) {
				call.json(DeliveryServer.fail("订单图片未上传"));
				return;
			}
			JSONObject row = new JSONObject().put("id", s.newId()).put("shop_name", call.get("shop_name"))
					.put("delivery_id", call.get("delivery_id")).put("platform_name", call.get("platform_name"))
					.put("platform_order_id", call.get("platform_order_id")).put("sum_price", call.get("sum_price"))
					.put("add_time", DeliveryServer.now()).put("pic", call.get("pic"))
					.put("date", DeliveryServer.today());
			synchronized (uploads) {
				uploads.add(row);
			}
			call.json(DeliveryServer.ok("提交成功"));
		});

		s.route("upload_order/get_order", true, call -> {
			String id = call.get("delivery_id");
			String date = call.get("date");
			int phoneOrders = 0;
			synchronized (s.orders) {
				for (JSONObject o : s.orders) {
					if (o.getString("delivery_id").equals(id) && o.getString("date").equals(date)) {
						phoneOrders++;
					}
				}
			}
			JSONArray data = new JSONArray();
			synchronized (uploads) {
				for (JSONObject row : uploads) {
					if (row.getString("delivery_id").equals(id) && row.getString("date").equals(date)) {
						data.put(row);
					}
				}
			}
			if (data.length() == 0) {
				call.json(DeliveryServer.fail(date + "没有上传的订单").put("phone_order", String.valueOf(phoneOrders)));
				return;
			}
			call.json(DeliveryServer.ok("共" + data.length() + "单").put("url", call.base + "index.php/delivery_app/storage/")
					.put("end_url", "").put("phone_order", String.valueOf(phoneOrders)).put("data", data));
		});

		s.route("upload_order/del_order", true, call -> {
			synchronized (uploads) {
				for (Iterator<JSONObject> it = uploads.iterator(); it.hasNext();) {
					JSONObject row = it.next();
					if (row.getString("id").equals(call.get("id")) && row.getString("delivery_id").equals(call.get("delivery_id"))) {
						it.remove();
						call.json(DeliveryServer.ok("删除成功"));
						return;
					}
				}
			}
			call.json(DeliveryServer.fail("订单不存在"));
		});
	}
}

/*
 * Replacement server (see DeliveryServer): sign-up (get_open_area, sigup) and password reset
 * (send_forget_msg "sends" the text message with the code by printing it on the console;
 * reset_password).
 */
package deliveryserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers four routes sharing an in-memory map from phone to its six-digit code: send_forget_msg
 * must come first, a resend replaces the code, and a successful reset_password removes it so it
 * works once; sigup gives a courier the invite code PS plus its id padded to four digits, so id 7
 * gets PS0007.
 */
class SignupApi {
	static void register(final DeliveryServer s) {
		final Map<String, String> codes = new ConcurrentHashMap<String, String>(); // phone -> code sent
		final SecureRandom random = new SecureRandom();

		s.route("login/get_open_area", true, call -> {
			JSONArray areas = s.data.getJSONArray("areas");
			JSONArray list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				list.put(new JSONObject().put("id", areas.getJSONObject(i).getString("id"))
						.put("area", areas.getJSONObject(i).getString("area")));
			}
			call.json(DeliveryServer.ok("").put("data", list));
		});

		s.route("login/sigup", true, call -> {
			String name = call.get("username"), phone = call.get("phone"), invite = call.get("invite_code");
			String msg = null;
			if (!name.matches(".*[\\u4e00-\\u9fa5].*")) {
				msg = "真实姓名必须为汉字";
			} else if (phone.isEmpty()) {
				msg = "手机号不能为空";
			} else if (s.courierByLogin(phone) != null) {
				msg = "该手机号已注册";
			} else if (call.get("password").isEmpty()) {
				msg = "密码不能为空";
			} else if (s.area(call.get("area_id")) == null) {
				msg = "请选择区域";
			} else if (!invite.isEmpty() && inviter(s, invite) == null) {
				msg = "邀请码无效";
			}
			if (msg != null) {
				call.json(DeliveryServer.fail(msg));
				return;
			}
			String id = s.newId();
			synchronized (s) {
				s.couriers.put(new JSONObject().put("id", id).put("name", name).put("phone", phone)
						.put("password", call.get("password")).put("area_id", call.get("area_id")).put("shop_id", "0")
						.put("invite_code", String.format("PS%04d", Integer.parseInt(id))).put("work_status", "下班")
						.put("lat", "").put("lng", "").put("location", "")
						.put("attendance", new JSONArray()).put("deductions", new JSONArray())
						.put("applications", new JSONArray()));
			}
			call.json(DeliveryServer.ok("注册成功"));
		});

		s.route("login/send_forget_msg", true, call -> {
			String phone = call.get("phone");
			JSONObject c = s.courierByLogin(phone);
			if (c == null || !c.getString("phone").equals(phone)) {
				call.json(DeliveryServer.fail("该手机号未注册"));
				return;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[短信] 发往 " + phone + "：【配送员】您的验证码是" + code + "，用于找回密码。");
			call.json(DeliveryServer.ok("验证码已发送"));
		});

		s.route("login/reset_password", true, call -> {
			String phone = call.get("phone");
			String code = codes.get(phone);
			if (code == null || !code.equals(call.get("code"))) {
				call.json(DeliveryServer.fail("验证码错误"));
				return;
			}
			codes.remove(phone);
			s.courierByLogin(phone).put("password", call.get("password"));
			call.json(DeliveryServer.ok("密码已重置，请重新登录"));
		});
	}

	/** The courier whose invite code this is, or null. */
	private static JSONObject inviter(DeliveryServer s, String code) throws Exception {
		for (int i = 0; i < s.couriers.length(); i++) {
			if (s.couriers.getJSONObject(i).getString("invite_code").equals(code)) {
				return s.couriers.getJSONObject(i);
			}
		}
		return null;
	}
}

/*
 * Replacement server for the app's back end (the real one can't be had here).
 * One small program on the JDK's HTTP server: state in memory, seeded from stubs/server/data.json
 * (what other systems own). Each area's calls are in their own class (LoginApi, SignupApi,
 * InputApi, OrderApi, MyApi, RecordApi, UploadApi, LocationApi); this class holds the routing,
 * the signature check and the model that they share.
 * Start alone: java deliveryserver.DeliveryServer [port] [data file]
 */
package deliveryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryServer {
	public static final String PREFIX = "/index.php/delivery_app/";
	public static final String DEFAULT_DATA = "stubs/server/data.json";

	/** One request: its parameters (decoded) and the answer to write. */
	public static class Call {
		public final Map<String, String> params;
		public final HttpExchange exchange;
		public final String base; // http://host:port/
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
		int code = 200;

		Call(HttpExchange exchange, Map<String, String> params) {
			this.exchange = exchange;
			this.params = params;
			this.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		}

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public void json(JSONObject json) {
			type = "application/json; charset=utf-8";
			body = json.toString().getBytes(StandardCharsets.UTF_8);
		}

		public void html(String page) {
			type = "text/html; charset=utf-8";
			body = page.getBytes(StandardCharsets.UTF_8);
		}

		public void bytes(String contentType, byte[] data, int status) {
			type = contentType;
			body = data;
			code = status;
		}
	}

	public interface Handler {
		void handle(Call call) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Handler> routes = new java.util.concurrent.ConcurrentHashMap<String, Handler>();
	private final Map<String, Boolean> signed = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();

	/** Seed data: areas, shops, platforms, version, url, notice, fee, couriers. */
	public JSONObject data;
	/** The couriers (seeded and signed up), each a JSONObject. */
	public JSONArray couriers;
	/** Phone orders, each with the keys that get_input_order lists (id, name, first_addassort, second_addassort, phone,
	 * order_time, platform_order_id, platform_name, call_status) and delivery_id, status, date, lat, lng
	 * (where it was recorded), call_lat, call_lng (where it was last notified). */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Income booked per completed order: delivery_id, date, income, order_id. */
	public final List<JSONObject> incomes = new ArrayList<JSONObject>();
	private int nextId = 100;
	private final String dataFile;

	public DeliveryServer(int port, String dataFile) throws IOException, JSONException {
		this.dataFile = dataFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		reset();
	}

	/** Back to the data file's state: every area's calls are registered anew with empty state. */
	public synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		couriers = data.getJSONArray("couriers");
		orders.clear();
		incomes.clear();
		LoginApi.register(this);
		SignupApi.register(this);
		InputApi.register(this);
		OrderApi.register(this);
		MyApi.register(this);
		RecordApi.register(this);
		UploadApi.register(this);
		LocationApi.register(this);
	}

	/** Starts on a free loopback port with the default data file. */
	public static DeliveryServer start() throws IOException, JSONException {
		DeliveryServer server = new DeliveryServer(0, DEFAULT_DATA);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		DeliveryServer server = new DeliveryServer(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		server.http.start();
		System.out.println("delivery server on " + server.base());
	}

	public void stop() {
		http.stop(0);
	}

	/** http://127.0.0.1:PORT/, the value for delivery.host. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Registers a call under PREFIX + path; a signed one has its sig checked first. */
	public void route(String path, boolean isSigned, Handler handler) {
		routes.put(PREFIX + path, handler);
		signed.put(PREFIX + path, isSigned);
	}

	/** Registers a handler for every path under PREFIX + path (for served files). */
	public void routeTree(String path, Handler handler) {
		routes.put(PREFIX + path + "/*", handler);
		signed.put(PREFIX + path + "/*", false);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Call call = new Call(exchange, query(exchange.getRequestURI().getRawQuery()));
		String key = path;
		if (!routes.containsKey(key)) {
			for (String route : routes.keySet()) {
				if (route.endsWith("/*") && path.startsWith(route.substring(0, route.length() - 1))) {
					key = route;
				}
			}
		}
		Handler handler = routes.get(key);
		try {
			if (handler == null) {
				call.bytes("text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8), 404);
			} else if (signed.get(key) && !sig(call.base + path.substring(1), call.params).equals(call.get("sig"))) {
				call.json(fail("签名错误"));
			} else {
				handler.handle(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			call.bytes("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 500);
		}
		exchange.getResponseHeaders().set("Content-Type", call.type);
		exchange.sendResponseHeaders(call.code, call.body.length == 0 ? -1 : call.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(call.body);
		out.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The app's signature: md5(timestamp + address + "?" + sorted k=v joined by &), sig left out. */
	static String sig(String address, Map<String, String> params) throws Exception {
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sig")) {
				joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		String text = params.get("timestamp") + address + "?" + joined;
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	// ---- shared helpers ----

	public static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("status", "false").put("msg", msg);
	}

	public static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("status", "true").put("msg", msg);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The courier with this id, or null. */
	public JSONObject courier(String id) throws JSONException {
		for (int i = 0; i < couriers.length(); i++) {
			if (couriers.getJSONObject(i).getString("id").equals(id)) {
				return couriers.getJSONObject(i);
			}
		}
		return null;
	}

	/** The courier whose phone (or name) this is, or null. */
	public JSONObject courierByLogin(String login) throws JSONException {
		for (int i = 0; i < couriers.length(); i++) {
			JSONObject c = couriers.getJSONObject(i);
			if (c.getString("phone").equals(login) || c.getString("name").equals(login)) {
				return c;
			}
		}
		return null;
	}

	/** The area with this id, or null. */
	public JSONObject area(String id) throws JSONException {
		JSONArray areas = data.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			if (areas.getJSONObject(i).getString("id").equals(id)) {
				return areas.getJSONObject(i);
			}
		}
		return null;
	}
}

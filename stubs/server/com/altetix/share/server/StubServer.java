// Stands in for the app's backend: a small working replacement that answers every Constants.ADDR_*.
package com.altetix.share.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The server core: routing, the reply envelope, the device rule, the seed and its reset.
 * Each area of endpoints registers its routes from its own class.
 * Run on its own with the README's command; the port is the system property share.port (default 8080).
 */
public class StubServer {

	/** One endpoint: returns a JSON reply, or a String for an HTML page. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A request's parameters (the query of a GET, the JSON body of a POST) and, when it names one, its user. */
	public static class Req {
		public final Map<String, String> params;
		public final boolean post;
		public JSONObject user;

		Req(Map<String, String> params, boolean post) {
			this.params = params;
			this.post = post;
		}

		public boolean has(String key) {
			return params.containsKey(key) && params.get(key).length() > 0;
		}

		public String str(String key) {
			return params.containsKey(key) ? params.get(key) : "";
		}

		public int integer(String key) {
			return has(key) ? (int) Double.parseDouble(params.get(key)) : 0;
		}

		public double num(String key) {
			return has(key) ? Double.parseDouble(params.get(key)) : 0;
		}
	}

	private final File seedFile;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Set<String> pages = new HashSet<String>();
	/** The whole state: the seed, changed in place by the requests. */
	public JSONObject state;
	public int port;

	public StubServer(File seedFile) throws IOException, JSONException {
		this.seedFile = seedFile;
		reset();
		Accounts.register(this);
		Browse.register(this);
		Earn.register(this);
		Spend.register(this);
		Messages.register(this);
	}

	/** Reloads the seed, forgetting every change. */
	public synchronized void reset() throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
	}

	public void route(String path, Handler handler) {
		routes.put("/" + path, handler);
	}

	/** A route that needs a known user. */
	public void userRoute(String path, Handler handler) {
		route(path, req -> req.user == null ? fail("请先登录") : handler.handle(req));
	}

	/** A route whose request carries a password or a code: it must come as a POST body, never in a URL that logs keep. */
	public void postRoute(String path, Handler handler) {
		route(path, req -> req.post ? handler.handle(req) : fail("请求方式错误"));
	}

	/** An HTML page for a WebView: the user rules don't apply, as it could not show their JSON failure. */
	public void page(String path, Handler handler) {
		route(path, handler);
		pages.add("/" + path);
	}

	public String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	public StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		this.port = http.getAddress().getPort();
		return this;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Req req = new Req(post ? parseBody(exchange.getRequestBody()) : parseQuery(exchange.getRequestURI().getRawQuery()), post);
			Object reply;
			if (path.startsWith("/img/")) {
				body = image(path.substring(5));
				type = "image/png";
				reply = null;
			} else {
				Handler handler = routes.get(path);
				if (handler == null) {
					status = 404;
					reply = fail("没有这个接口");
				} else {
					synchronized (this) {
						reply = pages.contains(path) ? handler.handle(req) : dispatch(handler, req);
					}
				}
				body = null;
			}
			if (reply != null) {
				if (reply instanceof String) {
					type = "text/html; charset=utf-8";
				}
				// URLs in the seed name this server as {server}
				body = reply.toString().replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The user rules every endpoint shares, then the endpoint itself. */
	private Object dispatch(Handler handler, Req req) throws Exception {
		if (req.has("userId")) {
			req.user = byId("users", req.integer("userId"));
			if (req.user == null) {
				return fail("用户不存在");
			}
			String device = req.user.optString("device", "");
			if (req.has("deviceId") && device.length() > 0 && !device.equals(req.str("deviceId"))) {
				return fail("50013", "您的账号已在其他设备登录");
			}
		}
		return handler.handle(req);
	}

	static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A POST's JSON body, each value as its text. */
	static Map<String, String> parseBody(InputStream in) throws JSONException {
		JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			params.put(key, json.getString(key));
		}
		return params;
	}

	/** One plain PNG per kind of picture, coloured by the kind's name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.replaceAll("\\d", "").hashCode() & 0xBFBFBF);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 80; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/* The envelope */

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data)
				.put("message", "成功").put("code", "0");
	}

	public static JSONObject fail(String message) throws JSONException {
		return fail("1", message);
	}

	public static JSONObject fail(String code, String message) throws JSONException {
		return new JSONObject().put("success", false).put("data", "").put("message", message).put("code", code);
	}

	/* State helpers */

	public JSONArray list(String name) throws JSONException {
		if (!state.has(name)) {
			state.put(name, new JSONArray());
		}
		return state.getJSONArray(name);
	}

	public JSONObject byId(String listName, int id) throws JSONException {
		JSONArray items = list(listName);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("id") == id) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** Appends an item with the next free id. */
	public JSONObject add(String listName, JSONObject item) throws JSONException {
		JSONArray items = list(listName);
		int id = 1;
		for (int i = 0; i < items.length(); i++) {
			id = Math.max(id, items.getJSONObject(i).getInt("id") + 1);
		}
		items.put(item.put("id", id));
		return item;
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("share.port", 8080);
		StubServer server = new StubServer(new File(System.getProperty("share.seed", "stubs/server/seed.json")));
		server.start(port);
		System.out.println("Stub server on " + server.url());
	}
}

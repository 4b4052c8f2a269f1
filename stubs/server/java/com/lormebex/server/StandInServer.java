/*
 * Stand-in for the SDK's own HTTP server (sign-in, pay pages, exchange ad, push and events), which
 * can't be had here. It runs in-process on a free port of this machine and keeps its accounts,
 * sessions, push messages and the events that arrive in memory. start() points the JVM's standard
 * http.proxyHost/http.proxyPort at it, so every fixed host that the SDK names reaches it, and it
 * answers by path. Used by the tests and the example only.
 */
package com.lormebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	/** The one app this server knows. */
	public static final String APP_ID = "1001";
	public static final String APP_KEY = "demo-key";
	public static final String FB_ID = "fb-app-1001";
	public static final int VK_ID = 51001;
	public static final String DOWNLOAD_URL = "http://ad.sdk.example/download.do?app=2002";

	/** Each ping and active report that arrived: its path and params. */
	public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // name -> {password, uid}
	private final Map<String, String> quickNames = new HashMap<String, String>(); // deviceId -> name
	private final List<JSONObject> pushes = new ArrayList<JSONObject>();
	private final HttpServer server;
	private int nextId = 10000;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public static StandInServer start() throws IOException {
		StandInServer standIn = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addPush(String title, String content, long intervalMillis) throws JSONException {
		pushes.add(new JSONObject().put("id", nextId++).put("title", title).put("content", content)
				.put("interval", intervalMillis));
	}

	private void handle(HttpExchange exchange) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), p);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String path = exchange.getRequestURI().getPath();
		Object reply;
		synchronized (this) {
			reply = answer(path, p);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body;
		if (reply instanceof byte[]) {
			body = (byte[]) reply;
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", reply instanceof JSONObject ? "application/json" : "text/html");
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String path, Map<String, String> p) throws Exception {
		String name = p.get("username");
		String[] account = name == null ? null : accounts.get(name);
		switch (path) {
		case "/v1/facebookparam.do":
			if (APP_ID.equals(p.get("appId")) && APP_KEY.equals(p.get("appKey"))) {
				return ok(new JSONObject().put("fbId", FB_ID).put("vkId", VK_ID));
			}
			return code(100002);
		case "/gump/login.do":
			if (account == null) return code(100012);
			if (!account[0].equals(p.get("password"))) return code(100010);
			return session(name);
		case "/gump/reg.do":
			if (account != null || name == null || p.get("password") == null) return code(100011);
			accounts.put(name, new String[] { p.get("password"), String.valueOf(nextId++) });
			return session(name);
		case "/quick/reg.do": {
			String quickName = "quick" + nextId;
			String password = UUID.randomUUID().toString().substring(0, 8);
			accounts.put(quickName, new String[] { password, String.valueOf(nextId++) });
			quickNames.put(p.get("deviceId"), quickName);
			return ok(new JSONObject().put("uid", accounts.get(quickName)[1]).put("username", quickName).put("password", password));
		}
		case "/quick/login.do": {
			String quickName = quickNames.get(p.get("deviceId"));
			if (quickName == null) return code(100012);
			if (!accounts.get(quickName)[0].equals(p.get("password"))) return code(100010);
			return session(quickName);
		}
		case "/v1/user/mod_passwd.do":
			if (account == null) return code(100012);
			if (!account[0].equals(p.get("oldPassword"))) return code(100010);
			account[0] = p.get("newPwdOrEmail");
			return ok(new JSONObject());
		case "/v1/user/reset_passwd.do":
			return account == null ? code(100012) : ok(new JSONObject());
		case "/facebook/loginsdk.do":
			return empty(p.get("token")) ? code(100010) : social("fb_" + p.get("token"));
		case "/v1/sdk/vk_login.do":
			return empty(p.get("token")) || empty(p.get("vkId")) ? code(100010) : social("vk_" + p.get("vkId"));
		case "/facebook2/login.do":
			return "<html><body><script>sdk.onLoginResult('" + social("fbweb_" + p.get("appId")) + "');</script></body></html>";
		case "/v1/pay/appExchange.do":
			return ok(new JSONObject().put("app", new JSONObject().put("downloadUrl", DOWNLOAD_URL)
					.put("picUrl", "http://ad.sdk.example/banner.png")));
		case "/banner.png": {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
			return png.toByteArray();
		}
		case "/v1/push/list.do": {
			List<String> shown = Arrays.asList(String.valueOf(p.get("pushIds")).split(","));
			JSONArray list = new JSONArray();
			for (JSONObject push : pushes) {
				if (!shown.contains(push.getString("id"))) list.put(push);
			}
			return ok(list);
		}
		case "/ping":
		case "/v1/record_active.do":
			p.put("path", path);
			events.add(p);
			return ok(new JSONObject());
		case "/v3/p/index.do":
		case "/v3/wide/p/index.do":
			return "<html><body>" + p.get("productName") + ": " + p.get("productPrice") + "</body></html>";
		case "/v2/p/result.do":
			return "<html><body>Order " + p.get("oid") + "</body></html>";
		default:
			return null;
		}
	}

	private JSONObject social(String name) throws JSONException {
		if (!accounts.containsKey(name)) accounts.put(name, new String[] { UUID.randomUUID().toString(), String.valueOf(nextId++) });
		return session(name);
	}

	private JSONObject session(String name) throws JSONException {
		return ok(new JSONObject().put("uid", accounts.get(name)[1]).put("sessionKey", UUID.randomUUID().toString())
				.put("username", name));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject ok(Object data) throws JSONException {
		return code(100000).put("data", data);
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}

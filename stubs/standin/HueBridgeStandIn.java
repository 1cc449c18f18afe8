/*
 * Stand-in for the Hue bridge device, written for this project's runs and tests (these machines have
 * no bridge). A small HTTP server on 127.0.0.1 answering the bridge's JSON API: discovery (/api/nupnp),
 * user creation while the link button is pressed, the lights and the configuration, light state changes.
 *
 * Start it alone (prints its address and discovery URL, runs until killed):
 *   java -cp <classes>:<org.json jar> standin.HueBridgeStandIn [--port N] [--link] [--user NAME] [--lights N]
 * --port 0 (the default) takes any free port; --link presses the link button at start (30 s window).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves one in-memory bridge over HTTP. Each request is routed under the object's lock and
 * answered with status 200 and a JSON body, errors included. It differs from a real bridge where
 * noted below.
 */
public class HueBridgeStandIn {

	private static final String MAC = "00:17:88:0a:bc:de";
	private static final long LINK_WINDOW_MS = 30000;

	private int port;
	private HttpServer server;
	private String apiVersion = "1.1.1";
	private long linkUntil;
	private final Set<String> whitelist = new LinkedHashSet<String>();
	private final Map<String, JSONObject> lights = new LinkedHashMap<String, JSONObject>();

	public HueBridgeStandIn(int port) {
		this(port, 3);
	}

	private HueBridgeStandIn(int port, int lightCount) {
		this.port = port;
		int[] hues = { 0, 25500, 46920 };
		for (int i = 1; i <= lightCount; i++) {
			try {
				JSONObject state = new JSONObject();
				state.put("on", true);
				state.put("bri", 254);
				state.put("hue", hues[(i - 1) % hues.length]);
				state.put("sat", 254);
				state.put("reachable", true);
				JSONObject light = new JSONObject();
				light.put("name", "Hue Lamp " + i);
				light.put("type", "Extended color light");
				light.put("state", state);
				lights.put(String.valueOf(i), light);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		port = server.getAddress().getPort();
	}

	public void stop() {
		HttpServer running;
		synchronized (this) {
			running = server;
			server = null;
		}
		// outside the lock: HttpServer.stop waits for a request being answered, which takes the lock
		if (running != null) {
			running.stop(0);
		}
	}

	public synchronized int getPort() {
		return port;
	}

	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public String getDiscoveryUrl() {
		return "http://" + getAddress() + "/api/nupnp";
	}

	public synchronized void pressLinkButton() {
		linkUntil = System.currentTimeMillis() + LINK_WINDOW_MS;
	}

	public synchronized void addUser(String username) {
		whitelist.add(username);
	}

	public synchronized void setApiVersion(String version) {
		apiVersion = version;
	}

	public synchronized JSONObject getLightState(String id) {
		JSONObject light = lights.get(id);
		if (light == null) {
			return null;
		}
		try {
			return new JSONObject(light.getJSONObject("state").toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized int getLightCount() {
		return lights.size();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		String reply;
		try {
			reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
		} catch (JSONException e) {
			reply = "[]";
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String route(String method, String path, String body) throws JSONException {
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String[] parts = path.split("/");
		// parts: "", "api", user, "lights", id, "state"
		if (parts.length < 2 || !parts[1].equals("api")) {
			return error(3, path, "resource, " + path + ", not available");
		}
		if (parts.length == 2) {
			if (method.equals("POST")) {
				return createUser(body);
			}
			return error(3, path, "resource, " + path + ", not available");
		}
		// Unlike a real bridge, which is found through the Hue portal's nupnp service, discovery
		// is answered by this server itself.
		if (parts.length == 3 && parts[2].equals("nupnp") && method.equals("GET")) {
			return discovery();
		}
		String user = parts[2];
		String sub = path.substring(("/api/" + user).length());
		if (!whitelist.contains(user)) {
			return error(1, "/", "unauthorized user");
		}
		if (method.equals("GET")) {
			// The full state here holds only lights and config, where a real bridge also returns
			// groups, schedules and more.
			if (parts.length == 3) {
				JSONObject all = new JSONObject();
				all.put("lights", lightsJson());
				all.put("config", config());
				return all.toString();
			}
			if (parts.length == 4 && parts[3].equals("config")) {
				return config().toString();
			}
			if (parts.length == 4 && parts[3].equals("lights")) {
				return lightsJson().toString();
			}
			if (parts.length == 5 && parts[3].equals("lights") && lights.containsKey(parts[4])) {
				return lights.get(parts[4]).toString();
			}
		}
		if (method.equals("PUT") && parts.length == 6 && parts[3].equals("lights") && parts[5].equals("state")) {
			return setState(parts[4], body);
		}
		return error(3, sub, "resource, " + sub + ", not available");
	}

	private String discovery() throws JSONException {
		JSONObject bridge = new JSONObject();
		bridge.put("id", MAC.replace(":", "").substring(0, 6) + "fffe" + MAC.replace(":", "").substring(6));
		// A real discovery reply gives only the IP address here; this one adds the port so that
		// callers can reach a server on any port.
		bridge.put("internalipaddress", "127.0.0.1:" + port);
		bridge.put("macaddress", MAC);
		return new JSONArray().put(bridge).toString();
	}

	/**
	 * Unlike a real bridge, no devicetype is required in the body. Only the JSON, the link window
	 * and an optional username are looked at.
	 */
	private String createUser(String body) throws JSONException {
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			return error(2, "", "body contains invalid json");
		}
		if (System.currentTimeMillis() > linkUntil) {
			return error(101, "", "link button not pressed");
		}
		String username = request.optString("username", "");
		if (username.length() == 0) {
			username = UUID.randomUUID().toString().replace("-", "");
		}
		whitelist.add(username);
		JSONObject success = new JSONObject().put("username", username);
		return new JSONArray().put(new JSONObject().put("success", success)).toString();
	}

	private String setState(String id, String body) throws JSONException {
		String address = "/lights/" + id + "/state";
		JSONObject light = lights.get(id);
		if (light == null) {
			return error(3, address, "resource, " + address + ", not available");
		}
		JSONObject values;
		try {
			values = new JSONObject(body);
		} catch (JSONException e) {
			return error(2, address, "body contains invalid json");
		}
		JSONObject state = light.getJSONObject("state");
		JSONArray reply = new JSONArray();
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = values.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		for (String key : keys) {
			Object value = values.get(key);
			String attribute = address + "/" + key;
			if (!valid(key, value)) {
				reply.put(errorEntry(7, attribute, "invalid value, " + value + ", for parameter, " + key));
				continue;
			}
			// Values are stored even while the light is off, where a real bridge refuses colour
			// and brightness changes on an off light with error 201.
			state.put(key, value);
			reply.put(new JSONObject().put("success", new JSONObject().put(attribute, value)));
		}
		return reply.toString();
	}

	private static boolean valid(String key, Object value) {
		if (key.equals("on")) {
			return value instanceof Boolean;
		}
		int max;
		int min = 0;
		if (key.equals("bri")) {
			min = 1;
			max = 254;
		} else if (key.equals("hue")) {
			max = 65535;
		} else if (key.equals("sat")) {
			max = 254;
		} else {
			// Any other key, known or not, is accepted and stored unchecked. A real bridge refuses
			// unknown parameters with error type 6 and range-checks ct, xy, transitiontime and the
			// rest.
			return true;
		}
		if (!(value instanceof Number)) {
			return false;
		}
		double d = ((Number) value).doubleValue();
		return d == Math.floor(d) && d >= min && d <= max;
	}

	private JSONObject lightsJson() throws JSONException {
		JSONObject all = new JSONObject();
		for (Map.Entry<String, JSONObject> entry : lights.entrySet()) {
			all.put(entry.getKey(), entry.getValue());
		}
		return all;
	}

	private JSONObject config() throws JSONException {
		// Only four fields are given, far fewer than a real bridge's configuration.
		JSONObject config = new JSONObject();
		config.put("name", "Hue Bridge Stand-In");
		config.put("ipaddress", "127.0.0.1:" + port);
		config.put("mac", MAC);
		config.put("apiversion", apiVersion);
		return config;
	}

	private static JSONObject errorEntry(int type, String address, String description) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("address", address);
		error.put("description", description);
		return new JSONObject().put("error", error);
	}

	private static String error(int type, String address, String description) throws JSONException {
		return new JSONArray().put(errorEntry(type, address, description)).toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public static void main(String[] args) throws IOException {
		int port = 0;
		int lightCount = 3;
		boolean link = false;
		List<String> users = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--lights") && i + 1 < args.length) {
				lightCount = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--user") && i + 1 < args.length) {
				users.add(args[++i]);
			} else if (args[i].equals("--link")) {
				link = true;
			} else {
				System.err.println("usage: HueBridgeStandIn [--port N] [--link] [--user NAME] [--lights N]");
				System.exit(2);
			}
		}
		HueBridgeStandIn bridge = new HueBridgeStandIn(port, lightCount);
		for (String user : users) {
			bridge.addUser(user);
		}
		if (link) {
			bridge.pressLinkButton();
		}
		bridge.start();
		System.out.println("Hue bridge stand-in at " + bridge.getAddress());
		System.out.println("Discovery URL: " + bridge.getDiscoveryUrl());
	}
}

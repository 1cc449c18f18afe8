/*
 * Drives the app's Hue SDK classes against the bridge from AppTestBase and checks the callbacks
 * they produce. The cases cover connecting, light updates through the version-matched delegator,
 * heartbeat loss and resume, building light-state packets, parsing bridge replies, bridge search,
 * and pushlink authentication. Before each test a fresh PHHueSDK is created and the shared
 * Recorder is registered; after it, the Recorder is unregistered. Work happens off the test
 * thread, so each step waits with waitFor on a condition over what the Recorder has seen, then
 * asserts.
 */
package com.philips.lighting.hue.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.clip.PHCLIPBuilder1_0;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_0;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_0;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_1;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_1_1;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.sun.net.httpserver.HttpServer;

import info.calvovex.android.huemoroid.AppTestBase;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Hue SDK replacement in stubs/ joined to the first commit's delegators, against the stand-in. */
public class HueSdkReplacementTest extends AppTestBase {

	/** Records SDK and light callbacks (all delivered on the main looper). */
	static class Recorder extends PHLightListener implements PHSDKListener {
		/**
		 * Each event is a string such as "error 7" or "cache 1140", kept in arrival order. Several
		 * tests compare the whole list, so an unexpected extra callback fails them.
		 */
		final List<String> events = new ArrayList<String>();
		PHBridge bridge;
		PHGroup group;
		Hashtable<String, String> success;
		List<PHHueError> errors;

		public void onAccessPointsFound(List<PHAccessPoint> accessPoints) { events.add("found"); }
		public void onCacheUpdated(int kind, PHBridge b) { events.add("cache " + kind); }
		public void onBridgeConnected(PHBridge b) { bridge = b; events.add("connected"); }
		public void onAuthenticationRequired(PHAccessPoint accessPoint) { events.add("auth"); }
		public void onConnectionResumed(PHBridge b) { events.add("resumed"); }
		public void onConnectionLost(PHAccessPoint accessPoint) { events.add("lost"); }
		public void onError(int code, String message) { events.add("error " + code); }
		public void onSuccess() { events.add("success"); }
		/**
		 * success becoming non-null is the signal that a state update has finished; both values
		 * are replaced on every call.
		 */
		public void onStateUpdate(Hashtable<String, String> s, List<PHHueError> e) { success = s; errors = e; }
	}

	private final Recorder rec = new Recorder();
	private PHHueSDK sdk;

	@Before
	public void listen() {
		sdk = PHHueSDK.create();
		sdk.getNotificationManager().registerSDKListener(rec);
	}

	@After
	public void unlisten() {
		// Unregisters so the Recorder gets no callbacks left over from this test while a later
		// test runs.
		PHNotificationManagerImpl.getNotificationManager().unregisterSDKListener(rec);
	}

	private PHAccessPoint accessPoint(String user) {
		PHAccessPoint ap = new PHAccessPoint();
		// Points the access point at the test bridge's address so that connect reaches it.
		ap.setIpAddress(bridge.getAddress());
		ap.setUsername(user);
		return ap;
	}

	private PHBridge connect(String user) throws Exception {
		// The user is added on the bridge first, so it accepts the username and connects without
		// pushlink. The pushlink test skips this step and gets "auth" instead.
		bridge.addUser(user);
		// Reset so waitFor sees this connection rather than an earlier one;
		// delegatorFollowsBridgeApiVersion connects three times in a row.
		rec.bridge = null;
		sdk.connect(accessPoint(user));
		waitFor(() -> rec.bridge != null);
		return rec.bridge;
	}

	@Test
	public void colourGoesThroughDelegator1_0ToBridgeCacheAndListener() throws Exception {
		bridge.setApiVersion("1.0");
		PHBridge b = connect("colouruser");
		assertSame(PHLocalBridgeDelegator1_0.class, ((PHBridgeImpl) b).getBridgeDelegator().getClass());
		// Index 1 of getAllLights is the light with identifier "2", as the "/lights/2/..." success
		// keys below show.
		PHLight light = b.getResourceCache().getAllLights().get(1);
		PHLightState state = new PHLightState();
		state.setOn(true);
		state.setHue(12000);
		state.setSaturation(200);
		state.setBrightness(100);
		b.updateLightState(light, state, rec);
		waitFor(() -> rec.success != null);
		assertTrue(rec.errors.isEmpty());
		// Four values were set (on, hue, sat, bri), and the bridge confirms each one with its own
		// success entry.
		assertEquals(4, rec.success.size());
		assertEquals("12000", rec.success.get("/lights/2/state/hue"));
		assertEquals("100", rec.success.get("/lights/2/state/bri"));
		assertEquals(12000, bridge.getLightState("2").getInt("hue"));
		assertEquals(200, bridge.getLightState("2").getInt("sat"));
		// After success, the cached last-known state holds the sent values. Its colour mode is
		// hue/saturation because hue and saturation were set.
		PHLightState cached = b.getResourceCache().getLights().get("2").getLastKnownLightState();
		assertEquals(12000, cached.getHue());
		assertEquals(200, cached.getSaturation());
		assertEquals(100, cached.getBrightness());
		assertEquals(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION, cached.getColorMode());
		assertTrue(rec.events.contains("cache 1140"));

		// invalid state: 51 at once, nothing sent; a value the bridge refuses: its error code
		rec.events.clear();
		rec.success = null;
		PHLightState invalid = new PHLightState();
		// Hue 70000 is rejected locally with error 51, and nothing reaches the bridge, whose hue
		// stays 12000.
		invalid.setHue(70000);
		b.updateLightState(light, invalid, rec);
		waitFor(() -> rec.events.contains("error 51"));
		PHLightState refused = new PHLightState();
		// Brightness 0 passes the local check but the bridge refuses it with error 7. The cached
		// brightness stays 100.
		refused.setBrightness(0);
		b.updateLightState(light, refused, rec);
		waitFor(() -> rec.events.contains("error 7"));
		// Exactly these two events in this order: neither failure produced a cache update or a
		// success.
		assertEquals(Arrays.asList("error 51", "error 7"), rec.events);
		assertNull(rec.success);
		assertEquals(12000, bridge.getLightState("2").getInt("hue"));
		assertEquals(100, bridge.getLightState("2").getInt("bri"));
		assertEquals(100, cached.getBrightness());
	}

	@Test
	public void delegatorFollowsBridgeApiVersion() throws Exception {
		List<Class<?>> chosen = new ArrayList<Class<?>>();
		// The same username is reused; connect clears rec.bridge each time, so each pass records
		// its own delegator.
		for (String version : new String[] { "1.0", "1.1.0", "1.1.1" }) {
			bridge.setApiVersion(version);
			chosen.add(((PHBridgeImpl) connect("versionuser")).getBridgeDelegator().getClass());
		}
		assertEquals(Arrays.asList(PHLocalBridgeDelegator1_0.class, PHLocalBridgeDelegator1_1.class,
				PHLocalBridgeDelegator1_1_1.class), chosen);
	}

	@Test
	public void heartbeatLosesAndResumesTheBridge() throws Exception {
		PHBridge b = connect("heartuser");
		// Beats every 200 ms. The first beat reports "resumed" along with a cache update.
		sdk.enableHeartbeat(b, 200);
		try {
			waitFor(() -> rec.events.contains("resumed") && rec.events.contains("cache 1140"));
			bridge.stop();
			waitFor(() -> rec.events.contains("lost"));
			rec.events.clear();
			bridge.start();
			waitFor(() -> rec.events.contains("resumed"));
			// On reconnect the cache update arrives immediately before "resumed".
			assertEquals("cache 1140", rec.events.get(rec.events.indexOf("resumed") - 1));

			// enabled again, the earlier heartbeat ends: once disabled, none is left running
			sdk.enableHeartbeat(b, 200);
			sdk.disableHeartbeat(b);
			// a beat already under way ends against the running bridge
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			rec.events.clear();
			bridge.stop();
			// About 1 s, or five intervals, with the bridge down and the main looper idled each
			// time. No "lost" means no heartbeat is still running.
			for (int i = 0; i < 10; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(rec.events.contains("lost"));
		} finally {
			// Also runs if an assertion fails, so no heartbeat outlives the test.
			sdk.disableHeartbeat(b);
		}
	}

	@Test
	public void lightStatePacketHoldsOnlySetValues() throws Exception {
		PHCLIPBuilder1_0 builder = PHCLIPBuilder1_0.getInstance(4626);
		PHLightState state = new PHLightState();
		// An empty state gives an empty JSON object, with no default keys.
		assertEquals("{}", builder.updateLightStateForIdPacket(state));
		state.setOn(false);
		// false and 0 are still written: a key appears whenever its value was set, not only when
		// the value is nonzero.
		state.setBrightness(0);
		state.setHue(46920);
		state.setX(0.25f);
		state.setY(0.5f);
		state.setAlertMode("select");
		JSONObject json = new JSONObject(builder.updateLightStateForIdPacket(state));
		// Compared as sorted sets because JSONObject does not promise any key order.
		assertEquals(new TreeSet<String>(Arrays.asList("on", "bri", "hue", "xy", "alert")), keys(json));
		assertFalse(json.getBoolean("on"));
		assertEquals(0, json.getInt("bri"));
		assertEquals(46920, json.getInt("hue"));
		// x and y go out together as one two-element "xy" array.
		assertEquals("[0.25,0.5]", json.getJSONArray("xy").toString());
		assertEquals("select", json.getString("alert"));
	}

	private static TreeSet<String> keys(JSONObject json) {
		TreeSet<String> keys = new TreeSet<String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	@Test
	public void repliesParsedIntoErrorsAndSuccesses() throws Exception {
		PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(4626);
		// Two success entries and one error entry in one array; both parsers below read this same
		// string.
		String mixed = new JSONArray()
				.put(new JSONObject("{\"success\":{\"/lights/1/state/on\":true}}"))
				.put(new JSONObject("{\"success\":{\"/lights/1/state/bri\":200}}"))
				.put(new JSONObject("{\"error\":{\"type\":7,\"address\":\"/lights/1/state/hue\",\"description\":\"invalid value\"}}"))
				.toString();
		List<PHHueError> errors = parser.parseError(mixed);
		assertEquals(1, errors.size());
		assertEquals(7, errors.get(0).getCode());
		assertEquals("invalid value", errors.get(0).getMessage());
		assertEquals("/lights/1/state/hue", errors.get(0).getAddress());
		// A plain object and a success-only array both yield no errors.
		assertTrue(parser.parseError("{\"1\":{\"name\":\"Hue Lamp 1\"}}").isEmpty());
		assertTrue(parser.parseError("[{\"success\":{\"username\":\"abc\"}}]").isEmpty());
		// Values become strings: true becomes "true" and 200 becomes "200". Only the two success
		// entries are kept.
		Hashtable<String, String> success = parser.parseSuccess(mixed);
		assertEquals(2, success.size());
		assertEquals("true", success.get("/lights/1/state/on"));
		assertEquals("200", success.get("/lights/1/state/bri"));

		// a creation reply's path-like "id" reaches the delegator, which keeps its last part
		final byte[] reply = "[{\"success\":{\"id\":\"/groups/3\"}}]".getBytes("UTF-8");
		// Port 0 lets the system choose a free port, which is read back from getAddress() below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// Every request, whatever its path, gets the same creation reply.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			PHBridgeImpl impl = new PHBridgeImpl(new PHAccessPoint());
			final PHGroup[] created = new PHGroup[1];
			new PHLocalBridgeDelegator1_0("127.0.0.1:" + server.getAddress().getPort(), "user").createGroup("g",
					new String[] { "1" }, new PHGroupListener() {
						public void onCreated(PHGroup group) { created[0] = group; }
						public void onSuccess() { }
						public void onError(int code, String message) { }
						public void onStateUpdate(Hashtable<String, String> s, List<PHHueError> e) { }
					}, impl);
			waitFor(() -> created[0] != null);
			// The id "/groups/3" is cut to its last part, "3". The group is then stored in impl's
			// cache under that key.
			assertEquals("3", created[0].getIdentifier());
			assertSame(created[0], impl.getResourceCache().getGroups().get("3"));
		} finally {
			// Stops at once (delay 0) even if the assertions failed.
			server.stop(0);
		}
	}

	@Test
	public void searchGives1157WhenNothingIsFound() throws Exception {
		PHBridgeSearchManager search = (PHBridgeSearchManager) sdk.getSDKService(PHHueSDK.SEARCH_BRIDGE);
		// With no discovery URL set, the search finds nothing and reports 1157.
		System.clearProperty("hue.discovery.url");
		search.search(true, true);
		waitFor(() -> rec.events.size() == 1);
		// Now the URL points at the bridge, but the bridge is stopped, so the second search also
		// gives 1157.
		System.setProperty("hue.discovery.url", bridge.getDiscoveryUrl());
		bridge.stop();
		search.search(true, true, true);
		waitFor(() -> rec.events.size() == 2);
		assertEquals(Arrays.asList("error 1157", "error 1157"), rec.events);
	}

	@Test
	public void pushlinkGives101UntilPressedThenConnects() throws Exception {
		PHAccessPoint ap = accessPoint("pushuser");
		// The user was never added on the bridge, so connect reports "auth".
		sdk.connect(ap);
		waitFor(() -> rec.events.contains("auth"));
		sdk.startPushlinkAuthentication(ap);
		// Until the link button is pressed, pushlink reports 101 and the access point stays
		// unconnected.
		waitFor(() -> rec.events.contains("error 101"));
		assertFalse(sdk.isAccessPointConnected(ap));
		bridge.pressLinkButton();
		waitFor(() -> rec.bridge != null);
		assertTrue(sdk.isAccessPointConnected(ap));
		// Once connected, the cache holds every light the bridge has.
		assertEquals(bridge.getLightCount(), rec.bridge.getResourceCache().getAllLights().size());
	}

	@Test
	public void pushlinkGives1158WhenNeverPressedIn30s() throws Exception {
		long start = System.currentTimeMillis();
		sdk.startPushlinkAuthentication(accessPoint("lateuser"));
		// Idles the main looper itself, since callbacks are delivered there. The 40 s cap stops
		// the loop if 1158 never comes.
		while (!rec.events.contains("error 1158")) {
			assertTrue("no 1158 in 40 s", System.currentTimeMillis() - start < 40000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// 1158 may come only after about 30 s; 29 s allows some timing slack.
		assertTrue(System.currentTimeMillis() - start >= 29000);
		// 101 shows up while waiting, and no connection is ever made.
		assertTrue(rec.events.contains("error 101"));
		assertFalse(rec.events.contains("connected"));
	}
}

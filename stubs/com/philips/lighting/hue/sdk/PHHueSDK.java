/*
 * Replacement written for this project from its own callers: the SDK's entry point, one shared
 * instance. Bridge search, connect and push-link run on worker threads; their results reach the
 * registered PHSDKListeners through PHNotificationManagerImpl, on the main thread.
 *
 * The bridge search reads the discovery address from the Java system property "hue.discovery.url"
 * (no default); it answers a JSON array [{"id":..,"internalipaddress":..,"macaddress":..}, ...].
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeDelegator;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_0;
import com.philips.lighting.hue.sdk.connection.impl.PHHueHttpConnection;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_0;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_1;
import com.philips.lighting.hue.sdk.connection.impl.PHLocalBridgeDelegator1_1_1;
import com.philips.lighting.hue.sdk.data.PHHueConstants;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatManager;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PHHueSDK {

	/** getSDKService(SEARCH_BRIDGE) gives the PHBridgeSearchManager. */
	public static final int SEARCH_BRIDGE = 1;

	private static final String DISCOVERY_URL_PROPERTY = "hue.discovery.url";
	/** The push-link window, as TXT_PUSHLINK_FAILED states it. */
	private static final long PUSHLINK_WINDOW = 30000;
	private static final long PUSHLINK_INTERVAL = 1000;

	private static PHHueSDK instance;

	private volatile String deviceName;
	private volatile PHBridge selectedBridge;
	private final List<PHBridgeImpl> connectedBridges = new ArrayList<PHBridgeImpl>();
	private final Set<String> pushlinkRunning = new HashSet<String>();
	private final Map<String, Long> lastHeartbeat = Collections.synchronizedMap(new HashMap<String, Long>());
	private final List<PHAccessPoint> accessPointsFound = new ArrayList<PHAccessPoint>();
	private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<PHAccessPoint>();

	private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager() {
		@Override
		public void search(boolean first, boolean second) {
			// Both flags are ignored here; in the Hue SDK they choose UPnP and portal search.
			startSearch();
		}

		@Override
		public void search(boolean first, boolean second, boolean third) {
			// All three flags are ignored here; in the Hue SDK they choose UPnP, portal and
			// IP-scan search.
			startSearch();
		}
	};

	private PHHueSDK() {
	}

	public static synchronized PHHueSDK create() {
		if (instance == null) {
			instance = new PHHueSDK();
		}
		return instance;
	}

	public static PHHueSDK getInstance() {
		return create();
	}

	public Object getSDKService(int service) {
		return service == SEARCH_BRIDGE ? searchManager : null;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public PHNotificationManagerImpl getNotificationManager() {
		return PHNotificationManagerImpl.getNotificationManager();
	}

	public PHBridge getSelectedBridge() {
		return selectedBridge;
	}

	public void setSelectedBridge(PHBridge bridge) {
		selectedBridge = bridge;
	}

	public Map<String, Long> getLastHeartbeat() {
		return lastHeartbeat;
	}

	public List<PHAccessPoint> getAccessPointsFound() {
		return accessPointsFound;
	}

	public List<PHAccessPoint> getDisconnectedAccessPoint() {
		return disconnectedAccessPoints;
	}

	/** True when a connected bridge has this access point's IP address. */
	public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
		synchronized (connectedBridges) {
			for (PHBridgeImpl bridge : connectedBridges) {
				String ip = bridge.getAccessPoint().getIpAddress();
				if (ip != null && ip.equals(accessPoint.getIpAddress())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On a worker thread, reads the bridge's config and lights with the access point's username:
	 * onBridgeConnected(bridge) when it answers, onAuthenticationRequired(accessPoint) when it
	 * doesn't know the user (error 1), onError(46, TXT_NOT_RESPONDING) when it doesn't answer,
	 * onError(code, description) for other bridge errors.
	 */
	public void connect(final PHAccessPoint accessPoint) {
		new Thread() {
			@Override
			public void run() {
				connectNow(accessPoint);
			}
		}.start();
	}

	private void connectNow(PHAccessPoint accessPoint) {
		PHNotificationManagerImpl manager = getNotificationManager();
		PHBridgeImpl bridge = new PHBridgeImpl(accessPoint);
		List<PHHueError> errors = bridge.readBridge();
		if (errors == null) {
			manager.notifySDKError(46, PHHueConstants.TXT_NOT_RESPONDING);
		} else if (errors.size() != 0) {
			PHHueError error = errors.get(0);
			if (error.getCode() == 1) {
				manager.notifyAuthenticationRequired(accessPoint);
			} else {
				manager.notifySDKError(error.getCode(), error.getMessage());
			}
		} else {
			bridge.setBridgeDelegator(delegatorFor(bridge.getResourceCache().getBridgeConfiguration().getApiVersion(),
					accessPoint.getIpAddress(), accessPoint.getUsername()));
			PHBridgeImpl replaced = null;
			synchronized (connectedBridges) {
				for (PHBridgeImpl connected : connectedBridges) {
					String ip = connected.getAccessPoint().getIpAddress();
					if (ip != null && ip.equals(accessPoint.getIpAddress())) {
						replaced = connected;
					}
				}
				connectedBridges.remove(replaced);
				connectedBridges.add(bridge);
			}
			if (replaced != null) {
				disableHeartbeat(replaced);
			}
			manager.notifyBridgeConnected(bridge);
		}
	}

	/**
	 * By the config's "apiversion": below 1.1.0 (or none) 1_0, 1.1.0 1_1, above 1_1_1.
	 */
	private static PHBridgeDelegator delegatorFor(String apiVersion, String ipAddress, String username) {
		long version = 0;
		if (apiVersion != null) {
			String[] parts = apiVersion.split("\\.");
			for (int i = 0; i < 3; i++) {
				long part = 0;
				try {
					part = i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
				} catch (NumberFormatException e) {
					part = 0;
				}
				version = version * 1000 + part;
			}
		}
		if (version < 1001000L) {
			return new PHLocalBridgeDelegator1_0(ipAddress, username);
		} else if (version == 1001000L) {
			return new PHLocalBridgeDelegator1_1(ipAddress, username);
		}
		return new PHLocalBridgeDelegator1_1_1(ipAddress, username);
	}

	/** Drops the bridge from the connected ones and stops its heartbeat. */
	public boolean disconnect(PHBridge bridge) {
		boolean removed;
		synchronized (connectedBridges) {
			removed = connectedBridges.remove(bridge);
		}
		disableHeartbeat(bridge);
		return removed;
	}

	/** Heartbeat every intervalMs through PHHeartbeatManager. */
	public synchronized void enableHeartbeat(PHBridge bridge, long intervalMs) {
		PHHeartbeatManager.getInstance().startHeartbeat((PHBridgeImpl) bridge, intervalMs);
	}

	public synchronized void disableHeartbeat(PHBridge bridge) {
		PHHeartbeatManager.getInstance().stopHeartbeat((PHBridgeImpl) bridge);
	}

	/**
	 * On a worker thread, for 30 s, about once a second: POST http://<ip>/api with
	 * {"devicetype": <device name>, "username": <the access point's username>}. A bridge error
	 * (101: link button not pressed) gives onError(code, description) and another try; success
	 * connects with the username (onBridgeConnected); no success in 30 s gives
	 * onError(1158, TXT_PUSHLINK_FAILED). A second call for an IP already being tried does nothing.
	 */
	public void startPushlinkAuthentication(final PHAccessPoint accessPoint) {
		synchronized (pushlinkRunning) {
			if (!pushlinkRunning.add(String.valueOf(accessPoint.getIpAddress()))) {
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					pushlink(accessPoint);
				} finally {
					synchronized (pushlinkRunning) {
						pushlinkRunning.remove(String.valueOf(accessPoint.getIpAddress()));
					}
				}
			}
		}.start();
	}

	private void pushlink(PHAccessPoint accessPoint) {
		PHNotificationManagerImpl manager = getNotificationManager();
		PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(4626);
		long end = System.currentTimeMillis() + PUSHLINK_WINDOW;
		while (System.currentTimeMillis() < end) {
			try {
				JSONObject body = new JSONObject();
				body.putOpt("devicetype", deviceName);
				body.putOpt("username", accessPoint.getUsername());
				String data = new PHHueHttpConnection().postData(body.toString(), "http://" + accessPoint.getIpAddress() + "/api");
				if (data != null) {
					List<PHHueError> errors = parser.parseError(data);
					Hashtable<String, String> success = parser.parseSuccess(data);
					if (errors.size() != 0) {
						manager.notifySDKError(errors.get(0).getCode(), errors.get(0).getMessage());
					} else if (success.size() != 0) {
						if (success.get("username") != null) {
							accessPoint.setUsername(success.get("username"));
						}
						connectNow(accessPoint);
						return;
					}
				}
			} catch (Exception e) {
				// Not an answer to go by: try again.
			}
			try {
				Thread.sleep(PUSHLINK_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
		manager.notifySDKError(1158, PHHueConstants.TXT_PUSHLINK_FAILED);
	}

	/**
	 * On a worker thread: GET the discovery address; the bridges found give
	 * onAccessPointsFound(a new list of PHAccessPoint with IP and MAC); none, no address set, or
	 * no answer give onError(1157, TXT_NO_BRIDGE_FOUND).
	 */
	private void startSearch() {
		new Thread() {
			@Override
			public void run() {
				List<PHAccessPoint> found = new ArrayList<PHAccessPoint>();
				String url = System.getProperty(DISCOVERY_URL_PROPERTY);
				String data = url == null || url.length() == 0 ? null : new PHHueHttpConnection().getData(url);
				try {
					JSONArray bridges = data == null ? new JSONArray() : new JSONArray(data);
					for (int i = 0; i < bridges.length(); i++) {
						JSONObject entry = bridges.optJSONObject(i);
						String ip = entry == null ? "" : entry.optString("internalipaddress");
						if (ip.length() != 0) {
							PHAccessPoint accessPoint = new PHAccessPoint();
							accessPoint.setIpAddress(ip);
							accessPoint.setMacAddress(entry.optString("macaddress", null));
							found.add(accessPoint);
						}
					}
				} catch (Exception e) {
					found.clear();
				}
				if (found.size() == 0) {
					getNotificationManager().notifySDKError(1157, PHHueConstants.TXT_NO_BRIDGE_FOUND);
				} else {
					getNotificationManager().notifyAccessPointsFound(found);
				}
			}
		}.start();
	}
}

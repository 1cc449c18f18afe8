/*
 * Replacement written for this project from its own callers: the app's listener for SDK events
 * (bridge search, connection, push-link, heartbeat, cache updates, errors).
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;

import java.util.List;

public interface PHSDKListener {

	void onAccessPointsFound(List<PHAccessPoint> accessPoints);

	void onCacheUpdated(int kind, PHBridge bridge);

	void onBridgeConnected(PHBridge bridge);

	void onAuthenticationRequired(PHAccessPoint accessPoint);

	void onConnectionResumed(PHBridge bridge);

	void onConnectionLost(PHAccessPoint accessPoint);

	void onError(int code, String message);
}

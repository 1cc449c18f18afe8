/*
 * Replacement written for this project from its own callers: one heartbeat of a bridge, run by
 * PHHeartbeatManager's timer. It reads the bridge again (config and lights) into its cache; when
 * the bridge answers, listeners get onCacheUpdated(1140, bridge) and onConnectionResumed(bridge),
 * otherwise onConnectionLost(accessPoint).
 */
package com.philips.lighting.hue.sdk.heartbeat;

import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.model.PHHueError;

import java.util.List;
import java.util.TimerTask;

public class PHHeartbeatProcessor extends TimerTask {

	private final PHBridgeImpl bridge;

	public PHHeartbeatProcessor(PHBridgeImpl bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		PHNotificationManagerImpl manager = PHNotificationManagerImpl.getNotificationManager();
		List<PHHueError> errors = bridge.readBridge();
		if (errors != null && errors.size() == 0) {
			manager.notifyCacheUpdated(1140, bridge);
			manager.notifyConnectionResumed(bridge);
		} else {
			manager.notifyConnectionLost(bridge.getAccessPoint());
		}
	}
}

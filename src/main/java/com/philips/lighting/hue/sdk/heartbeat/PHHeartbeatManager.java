package com.philips.lighting.hue.sdk.heartbeat;

import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;

import java.util.HashMap;

/**
 * Sets up heartbeats for any number of Hue bridges.
 *
 */

public class PHHeartbeatManager {

	/**
	 * Lazily created in the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static PHHeartbeatManager hbManager;

	/**
	 * One timer per bridge; the map itself is not synchronized.
	 */
	private HashMap<PHBridgeImpl, PHHeartbeatTimer> hbStore = new HashMap<PHBridgeImpl, PHHeartbeatTimer>();

	private PHHeartbeatManager() {}

	/**
	 * This will return a {@link PHHeartbeatManager} reference. 
	 */
	public static synchronized PHHeartbeatManager getInstance() {
		if(hbManager == null){
			hbManager = new PHHeartbeatManager();
		}
		return hbManager;
	}

	/**
	 * This will start a timer that periodically runs a heartbeat for the given bridge.
	 * 
	 * @param bridge The bridge that heartbeating is to be performed for.
	 * @param delayMS The time between heartbeats in millisecond.
	 */
	public void startHeartbeat(PHBridgeImpl bridge, long delayMS){
		// Create the new processor with the specified bridge
		PHHeartbeatProcessor proc = new PHHeartbeatProcessor(bridge);

		// Only a positive delay starts a heartbeat
		if(delayMS > 0){
			// Starting again for a bridge already in the store cancels the stored timer first.
			stopHeartbeat(bridge);
			PHHeartbeatTimer hbTimer = new PHHeartbeatTimer();
			// Set the correct processor for the callback
			hbTimer.setProcessor(proc);
			// Schedule the timer to heartbeat periodically
			hbTimer.schedule(proc, 0L, delayMS);
			// Store the reference
			hbStore.put(bridge, hbTimer);
		}
	}

	/**
	 * This will stop a bridge from performing its heartbeat timer.
	 * 
	 * @param bridge The bridge associated with the {@link PHHeartbeatTimer} to be cancelled.
	 */
	public void stopHeartbeat(PHBridgeImpl bridge){
		// Turn off the heartbeat for this timer
		PHHeartbeatTimer timer = hbStore.get(bridge);
		// Stopping a bridge that has no timer does nothing.
		if(timer != null){
			// Cancel the timer
			timer.cancel();
			// Remove it from the store
			hbStore.remove(bridge);
		}
	}

	/**
	 * True only while a timer is stored, so a zero or negative delay never counts as heartbeating.
	 */
	public boolean isHeartbeating(PHBridgeImpl bridge){
		return hbStore.containsKey(bridge);
	}
}

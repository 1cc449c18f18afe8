/*
 * Replacement written for this project from its own callers: a connected bridge as the app sees
 * it (its resource cache, and light state updates).
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeResourcesCacheImpl;

public interface PHBridge {

	PHBridgeResourcesCacheImpl getResourceCache();

	void updateLightState(PHLight light, PHLightState lightState, PHLightListener listener);
}

/*
 * Replacement written for this project from its own callers: listener for light requests. The
 * callbacks beyond onSuccess/onError/onStateUpdate do nothing unless overridden.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHLight;

import java.util.List;

public abstract class PHLightListener implements PHBridgeAPIListener {

	public void onReceivingLightDetails(PHLight light) {
	}

	public void onReceivingLights(List<PHBridgeResource> lightHeaders) {
	}

	public void onSearchComplete() {
	}
}

/*
 * Replacement written for this project from its own callers: listener for bridge configuration
 * requests. onReceivingConfiguration does nothing unless overridden.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeConfiguration;

public abstract class PHBridgeConfigurationListener implements PHBridgeAPIListener {

	public void onReceivingConfiguration(PHBridgeConfiguration configuration) {
	}
}

/*
 * Replacement written for this project from its own callers: listener for group requests.
 * onCreated does nothing unless overridden.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHGroup;

public abstract class PHGroupListener implements PHBridgeAPIListener {

	public void onCreated(PHGroup group) {
	}
}

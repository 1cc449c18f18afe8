/*
 * Replacement written for this project from its own callers: a bridge light (identifier, name and
 * last known state).
 */
package com.philips.lighting.model;

public class PHLight extends PHBridgeResource {

	public enum PHLightColorMode {
		COLORMODE_HUE_SATURATION, COLORMODE_CT, COLORMODE_XY
	}

	private PHLightState lastKnownLightState;

	public PHLight(String name, String identifier) {
		super(name, identifier);
	}

	public PHLightState getLastKnownLightState() {
		return lastKnownLightState;
	}

	public void setLastKnownLightState(PHLightState state) {
		lastKnownLightState = state;
	}
}

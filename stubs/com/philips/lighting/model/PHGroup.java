/*
 * Replacement written for this project from its own callers: a group of lights on the bridge.
 */
package com.philips.lighting.model;

public class PHGroup extends PHBridgeResource {

	private String[] lightIdentifiers;

	public PHGroup(String name, String identifier) {
		super(name, identifier);
	}

	public String[] getLightIdentifiers() {
		return lightIdentifiers;
	}

	public void setLightIdentifiers(String[] lightIdentifiers) {
		this.lightIdentifiers = lightIdentifiers;
	}
}

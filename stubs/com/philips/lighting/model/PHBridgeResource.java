/*
 * Replacement written for this project from its own callers (the Hue SDK classes are not served by
 * any registry): the base of what a bridge holds (lights, groups), with a name and an identifier.
 */
package com.philips.lighting.model;

public class PHBridgeResource {

	private String name;
	private String identifier;

	public PHBridgeResource(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}
}

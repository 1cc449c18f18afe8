/*
 * Replacement written for this project from its own callers: a scene (identifier, name, lights).
 */
package com.philips.lighting.model;

import java.util.List;

public class PHScene {

	private String sceneIdentifier;
	private String name;
	private List<String> lightIdentifiers;

	public PHScene(String sceneIdentifier, String name, List<String> lightIdentifiers) {
		this.sceneIdentifier = sceneIdentifier;
		this.name = name;
		this.lightIdentifiers = lightIdentifiers;
	}

	public String getSceneIdentifier() {
		return sceneIdentifier;
	}

	public String getName() {
		return name;
	}

	public List<String> getLightIdentifiers() {
		return lightIdentifiers;
	}
}

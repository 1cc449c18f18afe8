/*
 * Replacement written for this project from its own callers: what the SDK knows of a bridge
 * (configuration, lights, groups, schedules). The tables are never null.
 */
package com.philips.lighting.hue.sdk.bridge.impl;

import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_0;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class PHBridgeResourcesCacheImpl {

	private PHBridgeConfiguration bridgeConfiguration;
	private Hashtable<String, PHLight> lights = new Hashtable<String, PHLight>();
	private Hashtable<String, PHGroup> groups = new Hashtable<String, PHGroup>();
	private Hashtable<String, PHSchedule> schedules = new Hashtable<String, PHSchedule>();

	/**
	 * A new list of the cached lights in the numeric order of their identifiers ("1", "2", ..).
	 */
	public List<PHLight> getAllLights() {
		List<PHLight> all = new ArrayList<PHLight>(lights.values());
		Collections.sort(all, PHCLIPParser1_0.IDENTIFIER_ORDER);
		return all;
	}

	public PHBridgeConfiguration getBridgeConfiguration() {
		return bridgeConfiguration;
	}

	public void setBridgeConfiguration(PHBridgeConfiguration bridgeConfiguration) {
		this.bridgeConfiguration = bridgeConfiguration;
	}

	public Hashtable<String, PHLight> getLights() {
		return lights;
	}

	public void setLights(Hashtable<String, PHLight> lights) {
		this.lights = lights == null ? new Hashtable<String, PHLight>() : lights;
	}

	public Hashtable<String, PHGroup> getGroups() {
		return groups;
	}

	public Hashtable<String, PHSchedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(Hashtable<String, PHSchedule> schedules) {
		this.schedules = schedules == null ? new Hashtable<String, PHSchedule>() : schedules;
	}
}

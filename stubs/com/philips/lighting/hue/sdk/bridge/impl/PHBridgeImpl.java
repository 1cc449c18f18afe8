/*
 * Replacement written for this project from its own callers: a bridge the SDK has connected to:
 * its access point, its resource cache, and the delegator (PHLocalBridgeDelegator1_x) that sends
 * its requests.
 */
package com.philips.lighting.hue.sdk.bridge.impl;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_0;
import com.philips.lighting.hue.sdk.connection.impl.PHHueHttpConnection;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PHBridgeImpl implements PHBridge {

	private final PHAccessPoint accessPoint;
	private final PHBridgeResourcesCacheImpl cache = new PHBridgeResourcesCacheImpl();
	private PHBridgeDelegator delegator;

	public PHBridgeImpl(PHAccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	public PHAccessPoint getAccessPoint() {
		return accessPoint;
	}

	@Override
	public PHBridgeResourcesCacheImpl getResourceCache() {
		return cache;
	}

	public PHBridgeDelegator getBridgeDelegator() {
		return delegator;
	}

	public void setBridgeDelegator(PHBridgeDelegator delegator) {
		this.delegator = delegator;
	}

	/**
	 * Hands on to the delegator: PUT lights/<id>/state, then the cache and the listener are told.
	 */
	@Override
	public void updateLightState(PHLight light, PHLightState lightState, PHLightListener listener) {
		delegator.updateLightState(light.getIdentifier(), lightState, listener, this);
	}

	/**
	 * Reads the bridge again: GET config and GET lights of the access point's user. On success
	 * the cache holds the configuration (with the IP address as connected, port included) and the
	 * lights with their states (light objects already cached are kept and updated), and the list
	 * returned is empty. Returns the bridge's errors when it answers with errors, and null when it
	 * gives no usable answer.
	 */
	public List<PHHueError> readBridge() {
		try {
			String base = "http://" + accessPoint.getIpAddress() + "/api/" + accessPoint.getUsername() + "/";
			PHHueHttpConnection connection = new PHHueHttpConnection();
			PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(4626);
			String configData = connection.getData(base + "config");
			if (configData == null) {
				return null;
			}
			List<PHHueError> errors = parser.parseError(configData);
			if (errors.size() != 0) {
				return errors;
			}
			String lightsData = connection.getData(base + "lights");
			if (lightsData == null) {
				return null;
			}
			errors = parser.parseError(lightsData);
			if (errors.size() != 0) {
				return errors;
			}
			PHBridgeConfiguration config = parser.parseBridgeConfiguration(new JSONObject(configData));
			config.setIpAddress(accessPoint.getIpAddress());
			JSONObject lightsJson = new JSONObject(lightsData);
			Hashtable<String, PHLight> lights = new Hashtable<String, PHLight>();
			Iterator<String> keys = lightsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				PHLight light = parser.parseLightDetails(lightsJson.getJSONObject(key).toString(), key);
				if (light == null) {
					continue;
				}
				PHLight cached = cache.getLights().get(key);
				if (cached != null) {
					cached.setName(light.getName());
					cached.setLastKnownLightState(light.getLastKnownLightState());
					light = cached;
				}
				lights.put(key, light);
			}
			cache.setBridgeConfiguration(config);
			cache.setLights(lights);
			if (accessPoint.getMacAddress() == null) {
				accessPoint.setMacAddress(config.getMacAddress());
			}
			return errors;
		} catch (Exception e) {
			return null;
		}
	}
}

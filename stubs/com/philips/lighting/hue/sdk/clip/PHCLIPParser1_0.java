/*
 * Replacement written for this project from its own callers: reads the bridge's CLIP (REST) JSON
 * replies with org.json. Errors are [{"error":{"type":N,"address":"..","description":".."}}],
 * successes [{"success":{"/lights/1/state/hue":12000}}, ...] or [{"success":{"id":"3"}}].
 */
package com.philips.lighting.hue.sdk.clip;

import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHSoftwareUpdateStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PHCLIPParser1_0 {

	private static PHCLIPParser1_0 instance;

	protected PHCLIPParser1_0() {
	}

	public static synchronized PHCLIPParser1_0 getInstance(int key) {
		if (instance == null) {
			instance = new PHCLIPParser1_0();
		}
		return instance;
	}

	/**
	 * The entries of a reply array, or an empty array when the reply is a JSON object (plain data).
	 * Text that is no JSON at all throws.
	 */
	protected JSONArray entries(String json) throws JSONException {
		Object value = new JSONTokener(json).nextValue();
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof JSONObject) {
			return new JSONArray();
		}
		throw new JSONException("Not a bridge reply: " + json);
	}

	/**
	 * Every error entry of the reply, in order; empty (never null) for data or success replies.
	 */
	public List<PHHueError> parseError(String json) throws JSONException {
		List<PHHueError> errors = new ArrayList<PHHueError>();
		JSONArray array = entries(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			JSONObject error = entry == null ? null : entry.optJSONObject("error");
			if (error != null) {
				errors.add(new PHHueError(error.optInt("type"), error.optString("description", null), error.optString("address", null)));
			}
		}
		return errors;
	}

	/**
	 * The keys and values of all success entries, values as text: attribute addresses such as
	 * "/lights/1/state/hue" -> "12000", "id" for a created resource, "username" for a new user.
	 */
	public Hashtable<String, String> parseSuccess(String json) throws JSONException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		JSONArray array = entries(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			JSONObject success = entry == null ? null : entry.optJSONObject("success");
			if (success != null) {
				Iterator<String> keys = success.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					table.put(key, String.valueOf(success.get(key)));
				}
			}
		}
		return table;
	}

	/**
	 * True when the reply has at least one success entry and no error entry.
	 */
	public boolean parseIsSuccess(String json) throws JSONException {
		JSONArray array = entries(json);
		boolean success = false;
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			if (entry == null || entry.has("error")) {
				return false;
			}
			success = success || entry.has("success");
		}
		return success;
	}

	/**
	 * The lights of a lights or lights/new reply ({"7":{"name":".."}, "lastscan":".."}), as
	 * PHLight headers (identifier and name), in the numeric order of their identifiers.
	 */
	public List<PHBridgeResource> parseGetAllLightHeaders(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		List<PHBridgeResource> headers = new ArrayList<PHBridgeResource>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject light = object.optJSONObject(key);
			if (!key.equals("lastscan") && light != null) {
				headers.add(new PHLight(light.optString("name", null), key));
			}
		}
		Collections.sort(headers, IDENTIFIER_ORDER);
		return headers;
	}

	/**
	 * One light ({"name":..,"state":{"on":..,"bri":..,"hue":..,"sat":..,...}}), or null when the
	 * reply holds no light.
	 */
	public PHLight parseLightDetails(String json, String lightIdentifier) throws JSONException {
		JSONObject object = new JSONObject(json);
		if (!object.has("name") && !object.has("state")) {
			return null;
		}
		PHLight light = new PHLight(object.optString("name", null), lightIdentifier);
		JSONObject state = object.optJSONObject("state");
		light.setLastKnownLightState(state == null ? new PHLightState() : parseLightState(state));
		return light;
	}

	protected PHLightState parseLightState(JSONObject json) {
		PHLightState state = new PHLightState();
		if (json.has("on")) {
			state.setOn(json.optBoolean("on"));
		}
		state.setBrightness(json.optInt("bri", -55));
		state.setHue(json.optInt("hue", -55));
		state.setSaturation(json.optInt("sat", -55));
		state.setCt(json.optInt("ct", -55));
		state.setTransitionTime(json.optInt("transitiontime", -55));
		JSONArray xy = json.optJSONArray("xy");
		if (xy != null && xy.length() == 2) {
			state.setX((float) xy.optDouble(0));
			state.setY((float) xy.optDouble(1));
		}
		state.setAlertMode(json.optString("alert", null));
		state.setEffectMode(json.optString("effect", null));
		String mode = json.optString("colormode", "");
		if (mode.equals("hs")) {
			state.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
		} else if (mode.equals("ct")) {
			state.setColorMode(PHLight.PHLightColorMode.COLORMODE_CT);
		} else if (mode.equals("xy")) {
			state.setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
		}
		return state;
	}

	/**
	 * A config reply: name, ipaddress, mac, netmask, gateway, dhcp, proxyaddress, proxyport,
	 * portalservices, timezone, apiversion, swupdate.updatestate. Absent values stay unset.
	 */
	public PHBridgeConfiguration parseBridgeConfiguration(JSONObject json) {
		PHBridgeConfiguration config = new PHBridgeConfiguration();
		config.setName(json.optString("name", null));
		config.setIpAddress(json.optString("ipaddress", null));
		config.setMacAddress(json.optString("mac", null));
		config.setNetmask(json.optString("netmask", null));
		config.setGateway(json.optString("gateway", null));
		config.setProxy(json.optString("proxyaddress", null));
		config.setTimeZone(json.optString("timezone", null));
		config.setApiVersion(json.optString("apiversion", null));
		if (json.has("proxyport")) {
			config.setProxyPort(json.optInt("proxyport"));
		}
		if (json.has("dhcp")) {
			config.setDhcpEnabled(json.optBoolean("dhcp"));
		}
		if (json.has("portalservices")) {
			config.setPortalServicesEnabled(json.optBoolean("portalservices"));
		}
		JSONObject update = json.optJSONObject("swupdate");
		if (update != null) {
			int updateState = update.optInt("updatestate");
			PHSoftwareUpdateStatus status = new PHSoftwareUpdateStatus();
			PHSoftwareUpdateStatus.PHStateType[] states = PHSoftwareUpdateStatus.PHStateType.values();
			status.setState(updateState >= 0 && updateState < states.length ? states[updateState] : null);
			status.setSoftwareUpdateAvailable(updateState == 2);
			config.setSoftwareStatus(status);
		}
		return config;
	}

	/**
	 * Numeric order of identifiers ("2" before "10"); identifiers that are no numbers come last.
	 */
	public static final Comparator<PHBridgeResource> IDENTIFIER_ORDER = new Comparator<PHBridgeResource>() {
		@Override
		public int compare(PHBridgeResource a, PHBridgeResource b) {
			return Long.compare(number(a.getIdentifier()), number(b.getIdentifier()));
		}

		private long number(String identifier) {
			try {
				return Long.parseLong(identifier);
			} catch (NumberFormatException e) {
				return Long.MAX_VALUE;
			}
		}
	};
}

/*
 * Replacement written for this project from its own callers: builds the JSON bodies of the
 * bridge's CLIP (REST) requests with org.json. Values left unset (-55 or null) are left out.
 */
package com.philips.lighting.hue.sdk.clip;

import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PHCLIPBuilder1_0 {

	private static PHCLIPBuilder1_0 instance;

	protected PHCLIPBuilder1_0() {
	}

	public static synchronized PHCLIPBuilder1_0 getInstance(int key) {
		if (instance == null) {
			instance = new PHCLIPBuilder1_0();
		}
		return instance;
	}

	/** {"name": ..} for PUT lights/<id>/name. */
	public String createUpdateLightPacket(PHLight light) throws JSONException {
		return new JSONObject().put("name", light.getName()).toString();
	}

	/** {"on":..,"bri":..,"hue":..,"sat":..,"xy":[x,y],"ct":..,"alert":..,"effect":..,"transitiontime":..}, set values only. */
	public String updateLightStateForIdPacket(PHLightState state) throws JSONException {
		return lightStateObject(state).toString();
	}

	protected JSONObject lightStateObject(PHLightState state) throws JSONException {
		JSONObject json = new JSONObject();
		if (state.isOn() != null) {
			json.put("on", state.isOn().booleanValue());
		}
		putSet(json, "bri", state.getBrightness());
		putSet(json, "hue", state.getHue());
		putSet(json, "sat", state.getSaturation());
		if (state.getX() != -55 && state.getY() != -55) {
			json.put("xy", new JSONArray().put(Double.parseDouble(Float.toString(state.getX()))).put(Double.parseDouble(Float.toString(state.getY()))));
		}
		putSet(json, "ct", state.getCt());
		json.putOpt("alert", state.getAlertMode());
		json.putOpt("effect", state.getEffectMode());
		putSet(json, "transitiontime", state.getTransitionTime());
		return json;
	}

	private static void putSet(JSONObject json, String name, int value) throws JSONException {
		if (value != -55) {
			json.put(name, value);
		}
	}

	protected static JSONArray array(Iterable<String> values) {
		JSONArray array = new JSONArray();
		if (values != null) {
			for (String value : values) {
				array.put(value);
			}
		}
		return array;
	}

	/** {"name":..,"lights":[..]} for POST groups/. */
	public String createGroupPacket(String name, String[] lightIdentifiers) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("name", name);
		json.put("lights", array(lightIdentifiers == null ? null : java.util.Arrays.asList(lightIdentifiers)));
		return json.toString();
	}

	/** {"name":..,"lights":[..]} (set values only) for PUT groups/<id>; null without a group. */
	public String createUpdateGroup(PHGroup group) throws JSONException {
		if (group == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.putOpt("name", group.getName());
		if (group.getLightIdentifiers() != null) {
			json.put("lights", array(java.util.Arrays.asList(group.getLightIdentifiers())));
		}
		return json.toString();
	}

	/** The set values of a (possibly partial) configuration for PUT config; null without one. */
	public String createUpdateBridge(PHBridgeConfiguration config) throws JSONException {
		if (config == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.putOpt("name", config.getName());
		json.putOpt("ipaddress", config.getIpAddress());
		json.putOpt("netmask", config.getNetmask());
		json.putOpt("gateway", config.getGateway());
		json.putOpt("dhcp", config.getDhcpEnabled());
		json.putOpt("proxyaddress", config.getProxy());
		json.putOpt("proxyport", config.getProxyPort());
		json.putOpt("portalservices", config.getPortalServicesEnabled());
		if (config.getSoftwareStatus() != null && config.getSoftwareStatus().getState() != null) {
			json.put("swupdate", new JSONObject().put("updatestate", config.getSoftwareStatus().getState().ordinal()));
		}
		return json.toString();
	}

	/**
	 * {"name":..,"description":..,"command":{"address":..,"method":..,"body":{state}},"time":..}
	 * (set values only; time in UTC) for schedules; null without a schedule.
	 */
	public String createSchedulePacket(PHSchedule schedule, String commandAddress, String commandMethod) throws JSONException {
		if (schedule == null) {
			return null;
		}
		JSONObject json = schedulePacket(schedule, commandAddress, commandMethod);
		if (schedule.getDate() != null) {
			json.put("time", formatDate(schedule.getDate(), null));
		}
		return json.toString();
	}

	protected JSONObject schedulePacket(PHSchedule schedule, String commandAddress, String commandMethod) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("name", schedule.getName());
		json.putOpt("description", schedule.getDescription());
		if (commandAddress != null && schedule.getLightState() != null) {
			JSONObject command = new JSONObject();
			command.put("address", commandAddress);
			command.put("method", commandMethod);
			command.put("body", lightStateObject(schedule.getLightState()));
			json.put("command", command);
		}
		return json;
	}

	/** yyyy-MM-ddTHH:mm:ss in the given time zone (UTC when null). */
	protected static String formatDate(Date date, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(timeZone == null ? "UTC" : timeZone));
		return format.format(date);
	}
}

/*
 * Replacement written for this project from its own callers: the CLIP builder for bridge API 1.1,
 * which adds scenes, light search by serial, and schedule times with repeats ("W<days>/T..",
 * "PT..", "R<n>/PT..", random "A..").
 */
package com.philips.lighting.hue.sdk.clip;

import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PHCLIPBuilder1_1 extends PHCLIPBuilder1_0 {

	private static PHCLIPBuilder1_1 instance;

	public PHCLIPBuilder1_1() {
	}

	public static synchronized PHCLIPBuilder1_1 getInstance_2(int key) {
		if (instance == null) {
			instance = new PHCLIPBuilder1_1();
		}
		return instance;
	}

	public String createSchedulePacket(PHSchedule schedule, String commandAddress, String commandMethod, String timeZone) throws JSONException {
		return updateSchedulePacket(schedule, commandAddress, commandMethod, timeZone);
	}

	/** Like createSchedulePacket: set values only; null without a schedule. */
	public String updateSchedulePacket(PHSchedule schedule, String commandAddress, String commandMethod, String timeZone) throws JSONException {
		if (schedule == null) {
			return null;
		}
		JSONObject json = schedulePacket(schedule, commandAddress, commandMethod);
		String time = null;
		if (schedule.getDate() != null) {
			time = formatDate(schedule.getDate(), schedule.getRecurringDays() != 0 ? timeZone : null);
			if (schedule.getRecurringDays() != 0) {
				time = "W" + schedule.getRecurringDays() + "/T" + time.substring(time.indexOf('T') + 1);
			}
		} else if (schedule.getTimer() > 0) {
			time = "PT" + hms(schedule.getTimer());
			if (schedule.getRecurringTimerInterval() > 0) {
				time = "R" + String.format("%02d", schedule.getRecurringTimerInterval()) + "/" + time;
			}
		}
		if (time != null) {
			if (schedule.getRandomTime() > 0) {
				time = time + "A" + hms(schedule.getRandomTime());
			}
			json.put("time", time);
		}
		return json.toString();
	}

	private static String hms(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** {"name":..,"lights":[..]} for PUT scenes/<id>. */
	public String createScenePacket(String name, List<String> lightIdentifiers) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("name", name);
		json.put("lights", array(lightIdentifiers));
		return json.toString();
	}

	public String createScenePacket1_1_1(PHScene scene) throws JSONException {
		return createScenePacket(scene.getName(), scene.getLightIdentifiers());
	}

	/** {"scene": id} for PUT groups/<id>/action. */
	public String createActivateScenePacket(String sceneIdentifier) throws JSONException {
		return new JSONObject().put("scene", sceneIdentifier).toString();
	}

	/** {"deviceid":[serials]} for POST lights/ (search for these lights). */
	public String createFindLightSerialsPacket(List<String> serials) throws JSONException {
		return new JSONObject().put("deviceid", array(serials)).toString();
	}
}

/*
 * Replacement written for this project from its own callers: the CLIP parser for bridge API 1.1,
 * which adds scenes ({"id":{"name":..,"lights":["1","2"]}, ...}).
 */
package com.philips.lighting.hue.sdk.clip;

import com.philips.lighting.model.PHScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PHCLIPParser1_1 extends PHCLIPParser1_0 {

	private static PHCLIPParser1_1 instance;

	protected PHCLIPParser1_1() {
	}

	public static synchronized PHCLIPParser1_1 getInstance_2(int key) {
		if (instance == null) {
			instance = new PHCLIPParser1_1();
		}
		return instance;
	}

	public List<PHScene> parseScene(JSONObject json) {
		List<PHScene> scenes = new ArrayList<PHScene>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject scene = json.optJSONObject(key);
			if (scene == null) {
				return null;
			}
			List<String> lights = new ArrayList<String>();
			JSONArray array = scene.optJSONArray("lights");
			for (int i = 0; array != null && i < array.length(); i++) {
				lights.add(array.optString(i));
			}
			scenes.add(new PHScene(key, scene.optString("name", null), lights));
		}
		return scenes;
	}
}

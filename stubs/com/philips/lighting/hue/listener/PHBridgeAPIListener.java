/*
 * Replacement written for this project from its own callers: the callbacks every bridge API
 * listener (light, group, scene, schedule, configuration) shares, so the notification manager can
 * take any of them.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;

import java.util.Hashtable;
import java.util.List;

public interface PHBridgeAPIListener {

	void onSuccess();

	void onError(int code, String message);

	void onStateUpdate(Hashtable<String, String> successAttribute, List<PHHueError> errorAttribute);
}

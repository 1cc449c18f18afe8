/*
 * Replacement written for this project from its own callers: listener for schedule requests.
 * onCreated does nothing unless overridden; schedules never get onStateUpdate, so it is empty too.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHSchedule;

import java.util.Hashtable;
import java.util.List;

public abstract class PHScheduleListener implements PHBridgeAPIListener {

	public void onCreated(PHSchedule schedule) {
	}

	public void onStateUpdate(Hashtable<String, String> successAttribute, List<PHHueError> errorAttribute) {
	}
}

/*
 * Replacement written for this project from its own callers: listener for scene requests.
 * onScenesReceived does nothing unless overridden.
 */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHScene;

import java.util.List;

public abstract class PHSceneListener implements PHBridgeAPIListener {

	public void onScenesReceived(List<PHScene> scenes) {
	}
}

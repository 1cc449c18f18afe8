/*
 * Replacement written for this project from its own callers: the requests a bridge delegator
 * (PHLocalBridgeDelegator1_0 / 1_1 / 1_1_1) answers.
 */
package com.philips.lighting.hue.sdk.bridge.impl;

import com.philips.lighting.hue.listener.PHBridgeConfigurationListener;
import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;

import java.util.List;

public interface PHBridgeDelegator {

	void findNewLights(PHLightListener listener);

	void getLight(String lightIdentifier, PHLightListener listener);

	void updateLight(PHLight light, PHLightListener listener, PHBridgeImpl bridge);

	void updateLightState(String lightIdentifier, PHLightState lightState, PHLightListener listener, PHBridgeImpl bridge);

	void createGroup(String name, String[] lightIdentifiers, PHGroupListener listener, PHBridgeImpl bridge);

	void updateGroup(PHGroup group, PHGroupListener listener, PHBridgeImpl bridge);

	void deleteGroup(String groupIdentifier, PHGroupListener listener, PHBridgeImpl bridge);

	void setLightStateForGroup(String groupIdentifier, PHLightState state, PHGroupListener listener, PHBridgeImpl bridge);

	void getBridgeConfigurations(PHBridgeConfigurationListener listener, PHBridgeImpl bridge);

	void updateBridgeConfigurations(PHBridgeConfiguration configuration, PHBridgeConfigurationListener listener, PHBridgeImpl bridge);

	void removeUsername(String username, PHBridgeConfigurationListener listener);

	void createSchedule(PHSchedule schedule, PHScheduleListener listener, PHBridgeImpl bridge);

	void updateSchedule(PHSchedule schedule, PHScheduleListener listener, PHBridgeImpl bridge);

	void removeSchedule(String scheduleIdentifier, PHScheduleListener listener, PHBridgeImpl bridge);

	void getAllScenes(PHSceneListener listener);

	void saveScene(PHScene scene, PHSceneListener listener);

	void activateScene(String sceneIdentifier, String groupIdentifier, PHSceneListener listener);

	void saveSceneWithCurrentLightStates(PHScene scene, PHSceneListener listener);

	void findNewLightsWithSerials(List<String> serials, PHLightListener listener);

	void saveLightState(PHLightState lightState, String lightIdentifier, String sceneIdentifier, PHSceneListener listener);

	void updateSoftware(PHBridgeConfigurationListener listener, PHBridgeImpl bridge);

	void onIPAddressChanged(String ipAddress);
}

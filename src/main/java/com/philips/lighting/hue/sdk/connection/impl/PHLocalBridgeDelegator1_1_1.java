/*
 * Adds two scene write operations to the 1.1 local bridge delegator: saving a whole scene, and
 * storing one light's state inside a scene. Each method gets the shared notification manager and
 * does its HTTP PUT on a new background thread, so the caller returns at once. The body comes from
 * the CLIP builder and the reply goes through the CLIP parser. The listener hears of the outcome
 * only through the notification manager, as an error code with a message or as a state update.
 */
package com.philips.lighting.hue.sdk.connection.impl;

import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeDelegator;
import com.philips.lighting.hue.sdk.clip.PHCLIPBuilder1_1;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_1;
import com.philips.lighting.hue.sdk.data.PHHueConstants;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;

import java.util.Hashtable;
import java.util.List;

public class PHLocalBridgeDelegator1_1_1 extends PHLocalBridgeDelegator1_1 implements PHBridgeDelegator {

	public PHLocalBridgeDelegator1_1_1(String ipAddress, String key) {
		super(ipAddress, key);
	}

	/**
	 * Returns before any request when no notification manager exists, so the listener then gets no
	 * callback at all.
	 */
	public void saveSceneWithCurrentLightStates(final PHScene scene, final PHSceneListener listener) {

		final PHNotificationManagerImpl manager = PHNotificationManagerImpl.getNotificationManager();

		if (manager == null) {
			return;
		}

		new Thread() {

			@Override
			public void run() {

				// Appends scenes/ and the identifier to the inherited base address; for identifier
				// abc the URL ends in scenes/abc.
				String connectionURL = buildHttpAddress().append("scenes/").append(scene.getSceneIdentifier()).toString();
				try {

					PHHueHttpConnection httpConnection = getConnectionObject();
					PHCLIPBuilder1_1  clipBuilder = new PHCLIPBuilder1_1();

					String jsonBody = clipBuilder.createScenePacket1_1_1(scene);
					String response = httpConnection.putData(jsonBody, connectionURL);
					// A null reply from putData is reported with code 46 and the
					// unsupported-response text, and no parsing is attempted.
					if (response == null) {
						String detailedError = PHHueConstants.TXT_UNSUPPORTED_BRIDGE_RESPONSE;
						if (manager != null){
							manager.notifyBridgeAPIError(listener, 46, detailedError);
						}
					}else {
						PHCLIPParser1_1  clipParser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
						List<PHHueError> errors = clipParser.parseError(response);

						// Only the first parsed error reaches the listener; any others are
						// dropped.
						if (errors.size() != 0) {
							PHHueError error = errors.get(0);
							if (manager != null)
								manager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
						}else {
							// Success entries are parsed only when the error list is empty, and
							// that empty list is passed along with them.
							Hashtable<String, String> successList = clipParser.parseSuccess(response);
							if (manager != null)
								manager.notifyBridgeAPIStateUpdate(listener, successList, errors);
						}
					}

				} catch (Exception exception) {
					// Any exception from building, sending or parsing is reported with code 42 and
					// its message.
					if (manager != null)
						manager.notifyBridgeAPIError(listener,  42, exception != null ? exception.getMessage() : null);
				}
			}
		}.start();
	}


	public void saveLightState(final PHLightState lightState, final String lightIdentifier, final String sceneIdentifier, final PHSceneListener listener){

		final PHNotificationManagerImpl manager = PHNotificationManagerImpl.getNotificationManager();

		if(manager == null){
			return;
		}

		new Thread() {

			@Override
			public void run() {


				boolean isSceneIdentifierInvalid = false;
				// A scene identifier must be 1 to 16 characters long; a 17-character identifier is
				// rejected here before any request.
				if(sceneIdentifier == null || sceneIdentifier.length() < 1 || sceneIdentifier.length() > 16) {
					isSceneIdentifierInvalid = true;
				}

				// Invalid input is reported with code 23 from the worker thread, so this failure
				// also arrives asynchronously.
				if(lightState == null || isSceneIdentifierInvalid || lightIdentifier == null) {
					if(manager != null)
						manager.notifyBridgeAPIError(listener, 23, "Input parameter can't be null");
					return;
				}

				// For scene s1 and light 3 the path after the inherited base address is
				// scenes/s1/lights/3/state.
				String connectionURL = buildHttpAddress().append("scenes/").append(sceneIdentifier).append("/").append("lights/").append(lightIdentifier).append("/state").toString();

				try {

					PHHueHttpConnection httpConnection = getConnectionObject();
					PHCLIPBuilder1_1  clipBuilder = PHCLIPBuilder1_1.getInstance_2(LOCAL_KEY);

					String jsonBody = clipBuilder.updateLightStateForIdPacket(lightState);
					String response = httpConnection.putData(jsonBody, connectionURL);
					if (response == null) {
						String detailedError = PHHueConstants.TXT_UNSUPPORTED_BRIDGE_RESPONSE;
						if (manager != null){
							manager.notifyBridgeAPIError(listener, 46, detailedError);
						}
					}else {
						PHCLIPParser1_1  clipParser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
						List<PHHueError> errors = clipParser.parseError(response);

						if (errors.size() != 0) {
							PHHueError error = errors.get(0);
							if (manager != null)
								manager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
						}else {
							Hashtable<String, String> successList = clipParser.parseSuccess(response);
							if (manager != null)
								manager.notifyBridgeAPIStateUpdate(listener, successList, errors);
						}
					}

				}
				catch (Exception exception) {
					if (manager != null)
						manager.notifyBridgeAPIError(listener,  42, exception != null ? exception.getMessage() : null);
				}

			}
		}.start();
	}
	
}

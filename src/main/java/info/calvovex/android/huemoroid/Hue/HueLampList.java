/*
 * Lists the lights cached for the bridge that the Hue SDK has selected.
 */
package info.calvovex.android.huemoroid.Hue;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;

import java.util.List;

public class HueLampList {

	private PHHueSDK phHueSDK = PHHueSDK.getInstance();

	/**
	 * Captured once at construction, and getLampList keeps using this bridge.
	 */
	private PHBridge bridge = phHueSDK.getSelectedBridge();


	public List<PHLight> getLampList() {

		//Get all Lights
		List<PHLight> allLights = bridge.getResourceCache().getAllLights();

		return allLights;
	}
}

/*
 * Replacement written for this project from its own callers: starts a bridge search; results go
 * to PHSDKListener.onAccessPointsFound or onError. Both overloads search the same way.
 */
package com.philips.lighting.hue.sdk;

public interface PHBridgeSearchManager {

	void search(boolean first, boolean second);

	void search(boolean first, boolean second, boolean third);
}

/*
 * Replacement written for this project from its own callers: callbacks of PHHueCountTimer.
 */
package com.philips.lighting.hue.sdk.util;

public interface PHHueCountTimerListener {

	void onTick();

	void onFinish();
}

/*
 * Replacement written for this project from its own callers: SDK logging, handed on to
 * android.util.Log.
 */
package com.philips.lighting.hue.sdk.utilities.impl;

import android.util.Log;

public class PHLog {

	public static boolean isLoggable() {
		return true;
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

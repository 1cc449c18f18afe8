/*
 * Replacement written for this project from its own callers: makes a new random key fit to be a
 * bridge username.
 */
package com.philips.lighting.hue.sdk.connection.impl;

import java.security.SecureRandom;

public class PHBridgeInternal {

	/**
	 * 32 lower-case hex characters from SecureRandom.
	 */
	public static String generateUniqueKey() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuffer key = new StringBuffer();
		for (byte b : bytes) {
			key.append(String.format("%02x", b & 0xff));
		}
		return key.toString();
	}
}

/*
 * Replacement written for this project from its own callers: one error entry of a bridge reply
 * ({"error":{"type":..,"address":..,"description":..}}).
 */
package com.philips.lighting.model;

public class PHHueError {

	private int code;
	private String message;
	private String address;

	public PHHueError(int code, String message, String address) {
		this.code = code;
		this.message = message;
		this.address = address;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getAddress() {
		return address;
	}
}

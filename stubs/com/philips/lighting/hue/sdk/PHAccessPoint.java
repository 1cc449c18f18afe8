/*
 * Replacement written for this project from its own callers: a bridge to connect to (IP address,
 * maybe with a port; MAC address; the username to use). Equal when IP and MAC are.
 */
package com.philips.lighting.hue.sdk;

public class PHAccessPoint {

	private String ipAddress;
	private String macAddress;
	private String username;

	public PHAccessPoint() {
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PHAccessPoint)) {
			return false;
		}
		PHAccessPoint point = (PHAccessPoint) other;
		return same(ipAddress, point.ipAddress) && same(macAddress, point.macAddress);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (ipAddress == null ? 0 : ipAddress.hashCode()) * 31 + (macAddress == null ? 0 : macAddress.hashCode());
	}
}

/*
 * Replacement written for this project from its own callers: a light state. Numbers left unset
 * are -55 and objects left unset are null; the CLIP builder leaves unset values out.
 */
package com.philips.lighting.model;

public class PHLightState {

	private Boolean on;
	private String alertMode;
	private String effectMode;
	private PHLight.PHLightColorMode colorMode;
	private int hue = -55;
	private int saturation = -55;
	private int brightness = -55;
	private int ct = -55;
	private int transitionTime = -55;
	private float x = -55;
	private float y = -55;

	/**
	 * Null when every set value is in the bridge's range, otherwise a message saying which is not.
	 */
	public String validateState() {
		if (hue != -55 && (hue < 0 || hue > 65535)) {
			return "Hue must be between 0 and 65535";
		}
		if (saturation != -55 && (saturation < 0 || saturation > 254)) {
			return "Saturation must be between 0 and 254";
		}
		if (brightness != -55 && (brightness < 0 || brightness > 254)) {
			return "Brightness must be between 0 and 254";
		}
		if (ct != -55 && (ct < 153 || ct > 500)) {
			return "Color temperature must be between 153 and 500";
		}
		if (transitionTime != -55 && (transitionTime < 0 || transitionTime > 65535)) {
			return "Transition time must be between 0 and 65535";
		}
		if ((x != -55 && (x < 0 || x > 1)) || (y != -55 && (y < 0 || y > 1))) {
			return "x and y must be between 0 and 1";
		}
		return null;
	}

	public Boolean isOn() {
		return on;
	}

	public void setOn(Boolean on) {
		this.on = on;
	}

	public String getAlertMode() {
		return alertMode;
	}

	public void setAlertMode(String alertMode) {
		this.alertMode = alertMode;
	}

	public String getEffectMode() {
		return effectMode;
	}

	public void setEffectMode(String effectMode) {
		this.effectMode = effectMode;
	}

	public PHLight.PHLightColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(PHLight.PHLightColorMode colorMode) {
		this.colorMode = colorMode;
	}

	public int getHue() {
		return hue;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getCt() {
		return ct;
	}

	public void setCt(int ct) {
		this.ct = ct;
	}

	public int getTransitionTime() {
		return transitionTime;
	}

	public void setTransitionTime(int transitionTime) {
		this.transitionTime = transitionTime;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}

/*
 * Replacement written for this project from its own callers: the bridge's software update status
 * (its "swupdate" "updatestate": 0 none, 1 downloading, 2 ready, 3 installing, in this order).
 */
package com.philips.lighting.model;

public class PHSoftwareUpdateStatus {

	public enum PHStateType {
		NO_UPDATE, DOWNLOADING, READY_TO_INSTALL, UPDATE_INSTALLED
	}

	private PHStateType state;
	private boolean softwareUpdateAvailable;

	public PHSoftwareUpdateStatus() {
	}

	public PHStateType getState() {
		return state;
	}

	public void setState(PHStateType state) {
		this.state = state;
	}

	public boolean isSoftwareUpdateAvailable() {
		return softwareUpdateAvailable;
	}

	public void setSoftwareUpdateAvailable(boolean available) {
		softwareUpdateAvailable = available;
	}
}

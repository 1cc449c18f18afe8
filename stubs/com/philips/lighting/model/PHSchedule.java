/*
 * Replacement written for this project from its own callers: a bridge schedule. Times are in
 * seconds (timer, randomTime, recurringTimerInterval is a repeat count); recurringDays is the
 * bridge's weekday bit mask.
 */
package com.philips.lighting.model;

import java.util.Date;

public class PHSchedule {

	private String identifier;
	private String lightIdentifier;
	private String groupIdentifier;
	private String name;
	private String description;
	private Date date;
	private int randomTime;
	private int recurringDays;
	private int timer;
	private int recurringTimerInterval;
	private PHLightState lightState;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLightIdentifier() {
		return lightIdentifier;
	}

	public void setLightIdentifier(String lightIdentifier) {
		this.lightIdentifier = lightIdentifier;
	}

	public String getGroupIdentifier() {
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getRandomTime() {
		return randomTime;
	}

	public void setRandomTime(int randomTime) {
		this.randomTime = randomTime;
	}

	public int getRecurringDays() {
		return recurringDays;
	}

	public void setRecurringDays(int recurringDays) {
		this.recurringDays = recurringDays;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getRecurringTimerInterval() {
		return recurringTimerInterval;
	}

	public void setRecurringTimerInterval(int recurringTimerInterval) {
		this.recurringTimerInterval = recurringTimerInterval;
	}

	public PHLightState getLightState() {
		return lightState;
	}

	public void setLightState(PHLightState lightState) {
		this.lightState = lightState;
	}
}

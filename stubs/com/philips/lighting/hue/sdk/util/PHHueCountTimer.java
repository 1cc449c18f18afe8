/*
 * Replacement written for this project from its own callers: a count-down of a total duration.
 * start(delay) and restart(delay) each schedule one onTick after the delay; once the total
 * duration since start() has run out, the next tick or restart gives onFinish instead, once.
 * Callbacks run on the timer's own (daemon) thread.
 */
package com.philips.lighting.hue.sdk.util;

import java.util.Timer;
import java.util.TimerTask;

public class PHHueCountTimer {

	private final long totalDuration;
	private final PHHueCountTimerListener listener;
	private Timer timer;
	private TimerTask pending;
	private long startTime;
	private boolean finished;

	public PHHueCountTimer(long totalDuration, PHHueCountTimerListener listener) {
		this.totalDuration = totalDuration;
		this.listener = listener;
	}

	public synchronized void start(long delay) {
		startTime = System.currentTimeMillis();
		finished = false;
		schedule(delay);
	}

	public synchronized void restart(long delay) {
		if (!finishIfOver()) {
			schedule(delay);
		}
	}

	private synchronized boolean finishIfOver() {
		if (finished) {
			return true;
		}
		if (System.currentTimeMillis() - startTime < totalDuration) {
			return false;
		}
		finished = true;
		timer.cancel();
		timer = null;
		pending = null;
		listener.onFinish();
		return true;
	}

	private void schedule(long delay) {
		if (timer == null) {
			timer = new Timer("PHHueCountTimer", true);
		}
		if (pending != null) {
			pending.cancel();
		}
		pending = new TimerTask() {
			@Override
			public void run() {
				if (!finishIfOver()) {
					listener.onTick();
				}
			}
		};
		timer.schedule(pending, Math.max(0L, delay));
	}
}

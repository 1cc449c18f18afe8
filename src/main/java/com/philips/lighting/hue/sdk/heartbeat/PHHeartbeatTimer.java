/*
 * A java.util.Timer that also holds the heartbeat processor it was set up to run.
 */
package com.philips.lighting.hue.sdk.heartbeat;

import java.util.Timer;

public class PHHeartbeatTimer extends Timer {
	
	private PHHeartbeatProcessor processor;
	
	public PHHeartbeatProcessor getProcessor(){
		return processor;
	}
	
	public void setProcessor(PHHeartbeatProcessor proc) {
		processor = proc;
	}
}

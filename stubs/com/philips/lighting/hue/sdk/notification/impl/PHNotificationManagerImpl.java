/*
 * Replacement written for this project from its own callers: the one notification manager. It
 * keeps the registered PHSDKListeners and delivers every callback (SDK and API listeners) on the
 * main thread, posted to the main looper (or at once where there is no main looper).
 */
package com.philips.lighting.hue.sdk.notification.impl;

import android.os.Handler;
import android.os.Looper;

import com.philips.lighting.hue.listener.PHBridgeAPIListener;
import com.philips.lighting.hue.listener.PHBridgeConfigurationListener;
import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PHNotificationManagerImpl {

	private static final PHNotificationManagerImpl manager = new PHNotificationManagerImpl();

	private final List<PHSDKListener> sdkListeners = new ArrayList<PHSDKListener>();
	private volatile boolean searchRunning;

	private PHNotificationManagerImpl() {
	}

	public static PHNotificationManagerImpl getNotificationManager() {
		return manager;
	}

	public void registerSDKListener(PHSDKListener listener) {
		synchronized (sdkListeners) {
			if (listener != null && !sdkListeners.contains(listener)) {
				sdkListeners.add(listener);
			}
		}
	}

	public void unregisterSDKListener(PHSDKListener listener) {
		synchronized (sdkListeners) {
			sdkListeners.remove(listener);
		}
	}

	private static void post(Runnable callback) {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper == null) {
			callback.run();
		} else {
			new Handler(mainLooper).post(callback);
		}
	}

	/** One callback of an SDK listener. */
	private interface SDKCall {
		void call(PHSDKListener listener);
	}

	/**
	 * On the main thread, calls every listener registered then, over a copy of the list (so
	 * listeners may unregister in their callback), skipping any unregistered meanwhile.
	 */
	private void notifySDK(final SDKCall call) {
		post(new Runnable() {
			@Override
			public void run() {
				List<PHSDKListener> copy;
				synchronized (sdkListeners) {
					copy = new ArrayList<PHSDKListener>(sdkListeners);
				}
				for (PHSDKListener listener : copy) {
					boolean registered;
					synchronized (sdkListeners) {
						registered = sdkListeners.contains(listener);
					}
					if (registered) {
						call.call(listener);
					}
				}
			}
		});
	}

	public void notifyAccessPointsFound(final List<PHAccessPoint> accessPoints) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onAccessPointsFound(accessPoints);
			}
		});
	}

	public void notifyBridgeConnected(final PHBridge bridge) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onBridgeConnected(bridge);
			}
		});
	}

	public void notifyAuthenticationRequired(final PHAccessPoint accessPoint) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onAuthenticationRequired(accessPoint);
			}
		});
	}

	public void notifyConnectionResumed(final PHBridge bridge) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onConnectionResumed(bridge);
			}
		});
	}

	public void notifyConnectionLost(final PHAccessPoint accessPoint) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onConnectionLost(accessPoint);
			}
		});
	}

	public void notifySDKError(final int code, final String message) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onError(code, message);
			}
		});
	}

	/** kind: 1140 lights, 1141 groups, 1142 bridge configuration, 1143 schedules. */
	public void notifyCacheUpdated(final int kind, final PHBridgeImpl bridge) {
		notifySDK(new SDKCall() {
			public void call(PHSDKListener listener) {
				listener.onCacheUpdated(kind, bridge);
			}
		});
	}

	public void notifyBridgeAPIError(final PHBridgeAPIListener listener, final int code, final String message) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onError(code, message);
				}
			});
		}
	}

	public void notifyBridgeAPISuccess(final PHBridgeAPIListener listener) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onSuccess();
				}
			});
		}
	}

	public void notifyBridgeAPIStateUpdate(final PHBridgeAPIListener listener, final Hashtable<String, String> success, final List<PHHueError> errors) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onStateUpdate(success, errors);
				}
			});
		}
	}

	/**
	 * finished=false: onReceivingLights(headers); finished=true: the light search has ended
	 * (isSearchRunning() becomes false) and onSearchComplete().
	 */
	public void notifyLightHeaders(final PHLightListener listener, final List<PHBridgeResource> headers, final boolean finished) {
		if (finished) {
			searchRunning = false;
		}
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					if (finished) {
						listener.onSearchComplete();
					} else {
						listener.onReceivingLights(headers);
					}
				}
			});
		}
	}

	public void notifyLightDetails(final PHLightListener listener, final PHLight light) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onReceivingLightDetails(light);
				}
			});
		}
	}

	public void notifyGroupCreated(final PHGroupListener listener, final PHGroup group) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onCreated(group);
				}
			});
		}
	}

	public void notifyBridgeConfigReceived(final PHBridgeConfigurationListener listener, final PHBridgeConfiguration configuration) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onReceivingConfiguration(configuration);
				}
			});
		}
	}

	public void notifyScheduleCreated(final PHScheduleListener listener, final PHSchedule schedule) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onCreated(schedule);
				}
			});
		}
	}

	public void notifyScenesReceived(final PHSceneListener listener, final List<PHScene> scenes) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onScenesReceived(scenes);
				}
			});
		}
	}

	/** Marks a light search as running, until notifyLightHeaders(.., true). */
	public void startSearchNotification() {
		searchRunning = true;
	}

	public boolean isSearchRunning() {
		return searchRunning;
	}
}

package com.philips.lighting.hue.sdk.connection.impl;

import com.philips.lighting.hue.listener.PHBridgeConfigurationListener;
import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeDelegator;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeResourcesCacheImpl;
import com.philips.lighting.hue.sdk.clip.PHCLIPBuilder1_0;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_0;
import com.philips.lighting.hue.sdk.exception.PHInvalidInputException;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.hue.sdk.util.PHHueCountTimer;
import com.philips.lighting.hue.sdk.util.PHHueCountTimerListener;
import com.philips.lighting.hue.sdk.utilities.impl.PHLog;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;
import com.philips.lighting.model.PHSoftwareUpdateStatus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * The only state is the target address, the username and one timer reference. Most request methods
 * return as soon as their worker thread has started, so results reach listeners through the
 * notification manager on that thread and never as return values.
 */
public class PHLocalBridgeDelegator1_0 implements PHBridgeDelegator {
	
	/**
	 * 90 * 1000 evaluates to 90000; it is the total length given to the count timer that polls the
	 * configuration after an update was requested, while TIMER_DELAY sets the wait before each
	 * poll.
	 */
	private static final long UPGRADE_DURATION = 90 * 1000;

	private static final String TAG = "PHLocalBridgeDelegator1_0";

	/**
	 * Both findNewLights and getSoftwareUpdateStatus assign this field, and their tick callbacks
	 * call restart through the field rather than through a local variable, so a later assignment
	 * changes which timer those callbacks restart.
	 */
	private PHHueCountTimer timer = null;

	/**
	 * Host part of every address built by buildHttpAddress; onIPAddressChanged and
	 * doLocalBridgeUpdate replace it, so only requests built after the change go to the new host.
	 */
	private String ipAddress;
	/**
	 * Username given to the constructor; it is the path segment after /api/ in both address
	 * builders.
	 */
	private String key;

	public static final boolean CACHE_UPDATE_DISABLED = false;

	/**
	 * Passed to every PHCLIPBuilder1_0.getInstance and PHCLIPParser1_0.getInstance call in this
	 * class.
	 */
	static final int LOCAL_KEY = 0x1212;
	static final String LIGHT = "lights/";
	static final String GROUP = "groups/";
	static final String STATE = "/state";
	static final String NEW = "new";
	static final String SCHEDULES = "schedules/";
	static final String ACTION = "/action";
	/**
	 * SEARCH_ITERATION is the delay passed on each restart of the light-search timer and
	 * SEARCH_DURATION the total length of that timer; TIMER_DELAY is both the first wait and the
	 * retry wait of the software-update poll.
	 */
	static final long SEARCH_ITERATION = 2000;
	static final long SEARCH_DURATION = 60000;
	static final long TIMER_DELAY = 30000;
	
	/**
	 * CONFIG alone addresses the bridge configuration, CONFIG plus WHITELIST plus a username forms
	 * config/whitelist/<username> for removeUsername, and NAME is appended after a light
	 * identifier by updateLight.
	 */
	private static final String CONFIG = "config";
	private static final String NAME = "/name";
	private static final String WHITELIST = "/whitelist/";


	/**
	 * Only stores the target; nothing is sent until an operation is called, and the username
	 * becomes key.
	 */
	public PHLocalBridgeDelegator1_0(String ipAddress, String username) {
		this.ipAddress = ipAddress;
		this.key = username;
	}

	public StringBuffer buildHttpAddress() {
		StringBuffer address = new StringBuffer();
		address.append("http://").append(ipAddress).append("/api/").append(key).append("/");
		return address;
	}

	/**
	 * Same prefix without scheme or host, e.g. /api/<key>/groups/2/action once GROUP, the
	 * identifier and ACTION are appended; the schedule methods pass the result to
	 * createSchedulePacket as the command address.
	 */
	public StringBuffer buildScheduleCommand() {
		StringBuffer address = new StringBuffer();
		address.append("/api/").append(key).append("/");
		return address;
	}
	
	/**
	 * Each request gets its own PHHueHttpConnection instance; no connection object is kept between
	 * requests.
	 */
	public PHHueHttpConnection getConnectionObject() {
		return new PHHueHttpConnection();
	}

	/**
	 * Starts a light search in two phases on a worker thread: searchLights POSTs to lights/, and
	 * only if that succeeds is the search marked running and a count timer created whose ticks GET
	 * lights/new. Every tick reports the headers found so far with a final flag of false; the
	 * search ends with one notification carrying an empty list and true, sent when lastscan is no
	 * longer "active" or when the notification manager says the search has stopped.
	 */
	@Override
	public void findNewLights(final PHLightListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		// Without a notification manager there is nowhere to report results, so the method returns
		// before any request is sent or any thread is started; every method below follows the same
		// rule.
		if (notificationManager == null) {
			return;
		}
		// A new thread per call means callbacks arrive on that worker thread, and two calls made
		// close together are not ordered relative to each other.
		Thread thread = new Thread() {
			public void run() {
				// searchLights has already reported any failure to the listener, so a false result
				// ends the thread without creating a timer.
				boolean success = searchLights(notificationManager, listener);
				if (!success) {
					return;
				}

				//Start 'running' 
				if (notificationManager != null) {
					// Marks the search as running; each tick later asks isSearchRunning to decide
					// between polling again and sending the final notification.
					notificationManager.startSearchNotification();
				}

				// A new timer replaces whatever the shared field held, and the callbacks below
				// reach it through that field.
				timer = new PHHueCountTimer(SEARCH_DURATION, new PHHueCountTimerListener() {

					@Override
					public void onTick() {
						try {
							String address = buildHttpAddress().append(LIGHT).append(NEW).toString();
							PHHueHttpConnection httpConnection = getConnectionObject();
							String data = httpConnection.getData(address);
							if (data != null) {
								// if error json parse and send the error.
								PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

								// parseError returns the bridge's error entries, and an empty list
								// is what selects the header-parsing branch.
								List<PHHueError> errorList = parser.parseError(data);

								if (errorList.size() == 0) {
									// All good, parse all light headers
									List<PHBridgeResource> lightHeaders = parser.parseGetAllLightHeaders(data);
									// Headers found on this tick go out with false as the last
									// argument, and a tick that finds none still sends an empty
									// list with false; only the end of the search sends true.
									if (lightHeaders != null && lightHeaders.size() != 0) {
										// Notify new light header found
										if (notificationManager != null) {
											notificationManager.notifyLightHeaders(listener, lightHeaders, false);
										}
									} else {
										notificationManager.notifyLightHeaders(listener, new ArrayList<PHBridgeResource>(),false);	
									}


									//Check if search is still running, if 'true' restart the Timer. otherwise stop the search.
									JSONObject jsonObject = new JSONObject(data);
									// optString returns a default instead of throwing when
									// lastscan is missing, so a reply without that field ends the
									// search just like any value other than "active".
									String active = jsonObject.optString("lastscan");

									// Calling onFinish directly sends the final true notification
									// at once, and the return skips the restart below, so no
									// further tick is scheduled from this path.
									if(!(active.equals("active"))) {
										// stop searching.
										onFinish();
										return;
									}
								} else {
									// Send the error
									PHHueError error = errorList.get(0);
									if (notificationManager != null) {
										notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
									}
								}
							} 

							// Reached after a null reply, an error reply or an active scan: while
							// the search is marked running the timer is restarted with
							// SEARCH_ITERATION, otherwise the listener receives the final empty
							// list with true.
							if (notificationManager != null) {
								// If we reach here, then start searching again for Cmd Interval time.
								if(notificationManager.isSearchRunning()) {
									// The restart goes through the shared field, so it acts on
									// whichever timer that field holds when the tick runs.
									timer.restart(PHLocalBridgeDelegator1_0.SEARCH_ITERATION);
								} else {
									// Search stopped.
									notificationManager.notifyLightHeaders(listener, new ArrayList<PHBridgeResource>(), true);
								}
							}
						} catch (Exception exception) {
							// Any exception in a tick, including a JSONException from new
							// JSONObject on a malformed reply, is logged and reported with code
							// 42, and this path does not restart the timer.
							if (PHLog.isLoggable()) {
								PHLog.e(TAG,"Exception: " + exception);
							}
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, 42, exception != null ? exception.getMessage() : null);
							}
						}
					}

					// Called by the timer itself and directly from onTick when the scan is no
					// longer active; each call sends an empty list with true, so both routes end
					// in the same final notification.
					@Override
					public void onFinish() {
						// Search is over, report completion.
						if (notificationManager != null) {
							notificationManager.notifyLightHeaders(listener, new ArrayList<PHBridgeResource>(), true);
						}
					}
					
				});

				// Started with a delay argument of 0, unlike the SEARCH_ITERATION passed on each
				// restart.
				timer.start(0);
			}

		};
		thread.start();
	}

	/**
	 * Runs on the caller's worker thread and returns true only when the POST got a reply in which
	 * parseError found no errors. A null reply is reported with code 46, an error reply by its
	 * first error and an exception with code 42; each of these returns false. With a null
	 * notification manager nothing is sent and false is returned.
	 */
	private boolean searchLights(PHNotificationManagerImpl notificationManager, PHLightListener listener) {

		boolean searchSuccess = false;

		if (notificationManager != null) {
			try {
				String address = buildHttpAddress().append(LIGHT).toString();

				// The search is started by a POST with an empty body to lights/; the reply is only
				// checked for errors, not parsed for lights.
				String data = getConnectionObject().postData("", address);

				if (data == null) {
					String errorString = "Unable to search Lights";
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 46, errorString);
					}
					searchSuccess = false;
				} else {
					PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);
					List<PHHueError> errorList = parser.parseError(data);

					if (errorList.size() != 0) {
						PHHueError error = errorList.get(0);
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
						}
					} else {
						// Search Successful.
						searchSuccess = true;
					}
				}
			} catch (Exception e) {
				// An exception here is reported as 42, and the search then does not start.
				if (PHLog.isLoggable()) {
					PHLog.e(TAG,"Exception: " + e);
				}
				notificationManager.notifyBridgeAPIError(listener, 42, e.getMessage());
			}
		}
		return searchSuccess;
	}

	/**
	 * GETs lights/<id> and passes the light built by parseLightDetails to notifyLightDetails; the
	 * resource cache is not written. A null reply is reported with code 46 and "Light not found",
	 * a bridge error by its first entry, and a reply that yields no light with code 52.
	 */
	@Override
	public void getLight(final String lightIdentifier, final PHLightListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					String address = buildHttpAddress().append(LIGHT).append(lightIdentifier).toString();

					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.getData(address);
					if (data != null) {
						// if error json parse and send the error.
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							// Check for response
							PHLight light = parser.parseLightDetails(data, lightIdentifier);
							if (light == null) {
								String errorString = "Unable to parse response";
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, 52, errorString);
								}
							} else {
								if (notificationManager != null) {
									notificationManager.notifyLightDetails(listener, light);
								}
							}
						}
					} else {
						String errorString = "Light not found";
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, errorString);
						}
					}
				} catch (Exception exception) {
					if (PHLog.isLoggable()) {
						PHLog.e(TAG,"Exception: " + exception);
					}
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, exception != null ? exception.getMessage() : null);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Renames a light by PUTting the body from createUpdateLightPacket to lights/<id>/name. Only
	 * an error-free reply renames the cached light, and the order is cache update, cache
	 * notification 1140, then success to the caller's listener, so cache listeners hear of the
	 * change first.
	 */
	@Override
	public void updateLight(final PHLight light, final PHLightListener listener, final PHBridgeImpl bridge) {

		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();

		if (notificationManager == null) {
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				try {

					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createUpdateLightPacket(light);

					String address = buildHttpAddress().append(LIGHT).append(light.getIdentifier()).append(NAME).toString();

					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.putData(body, address);

					// A null reply is reported with code 46; the cache is changed only after a
					// reply with no errors.
					if (data == null) {
						String errorString = "Unable to update name of Light";
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, errorString);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							// doLocalLightUpdate leaves the cache as it is when the light is not
							// cached, yet notification 1140 is still sent.
							doLocalLightUpdate(light.getIdentifier(), light.getName(), bridge);
							if (notificationManager != null) {
								notificationManager.notifyCacheUpdated(1140, bridge);	
							}
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPISuccess(listener);
							}
						}
					}
				} catch (Exception e) {
					if (PHLog.isLoggable()) {
						PHLog.e(TAG,"Exception: " + e);
					}
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	/**
	 * Sends a state change for one light. Validation happens before any thread starts, so an
	 * invalid state is reported with code 51 on the caller's thread and no request is sent. On an
	 * error-free reply the cached light's last known state takes only the fields the bridge
	 * confirmed, then 1140 is sent and the listener gets the success table.
	 */
	@Override
	public void updateLightState(final String lightIdentifier, final PHLightState lightState, final PHLightListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		String errorString = lightState.validateState();
		if (errorString != null) {
			if (notificationManager != null) {
				notificationManager.notifyBridgeAPIError(listener, 51, errorString);
			}
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				try {

					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).updateLightStateForIdPacket(lightState);
					String address = buildHttpAddress().append(LIGHT).append(lightIdentifier).append(STATE).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.putData(body, address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						// The success table is parsed before the error check but used only on the
						// error-free path, where its keys decide which fields
						// doLocalLightStateUpdate copies.
						Hashtable<String, String> response = parser.parseSuccess(data);
						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							doLocalLightStateUpdate(lightIdentifier, response, lightState, bridge);
							if (notificationManager != null) {
								notificationManager.notifyCacheUpdated(1140, bridge);	
							}
							if (notificationManager != null) {
								// The listener receives the success table and the error list,
								// which is empty on this path, after the cache notification.
								notificationManager.notifyBridgeAPIStateUpdate(listener, response, errorList);
							}
						}

					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	/**
	 * POSTs the packet from createGroupPacket to groups/ and builds a PHGroup from the name, the
	 * sent light identifiers and the id returned in the success reply. The group is cached and
	 * 1141 sent before notifyGroupCreated, so the listener gets the same object that is stored in
	 * the cache.
	 */
	@Override
	public void createGroup(final String name, final String[] lightIdentifiers, final PHGroupListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {

					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createGroupPacket(name, lightIdentifiers);
					String address = buildHttpAddress().append(GROUP).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.postData(body, address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}

						} else {
							Hashtable<String, String> response = parser.parseSuccess(data);
							String id = response.get("id");
							// A success reply without an "id" entry counts as unparsable and is
							// reported with code 52; no group is created or cached.
							if (id == null) {
								String errorString = "Unable to parse response";
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, 52, errorString);
								}
							} else {
								// The id comes back as a path and only its last segment is kept: a
								// value of "/groups/3" splits into "", "groups", "3" and becomes
								// "3", and a value without slashes is kept whole.
								String[] parts = id.split("/");
								id = parts[parts.length - 1];

								PHGroup group = new PHGroup(name, id);
								group.setLightIdentifiers(lightIdentifiers);
								// Caching and notification 1141 are skipped if the new group
								// reports no identifier, but notifyGroupCreated is still called.
								if (group.getIdentifier() != null) {
									doLocalGroupCreate(group, bridge);
									if (notificationManager != null) {
										notificationManager.notifyCacheUpdated(1141, bridge);	
									}
								}
								if (notificationManager != null) {
									notificationManager.notifyGroupCreated(listener, group);
								}
							}
						}
					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}

	/**
	 * PUTs the packet from createUpdateGroup to groups/<id>; on an error-free reply the cached
	 * group takes only the fields named by the success keys, then 1141 and success are sent.
	 */
	@Override
	public void updateGroup(final PHGroup group, final PHGroupListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createUpdateGroup(group);
					// A null body becomes PHInvalidInputException so that the catch below reports
					// it with code 42 and no request is sent.
					if (body == null) {
						throw new PHInvalidInputException();
					}
					String address = buildHttpAddress().append(GROUP).append(group.getIdentifier()).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.putData(body, address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							Hashtable<String, String> response = parser.parseSuccess(data);
							// Only the name and light list are copied, and only when a success key
							// ends with "name" or "lights".
							doLocalGroupUpdate(group, bridge, response);
							if (notificationManager != null) {
								notificationManager.notifyCacheUpdated(1141, bridge);	
							}
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPISuccess(listener);
							}
						}
					}
				} catch (Exception exception) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, exception != null ? exception.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	/**
	 * Sends DELETE to groups/<id>. Besides an empty error list, parseIsSuccess must confirm the
	 * reply before the group is removed from the cache; otherwise code 52 is reported and the
	 * cache keeps the group.
	 */
	@Override
	public void deleteGroup(final String groupIdentifier, final PHGroupListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				try {

					String address = buildHttpAddress().append(GROUP).append(groupIdentifier).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.deleteData(address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							boolean success = PHCLIPParser1_0.getInstance(LOCAL_KEY).parseIsSuccess(data);
							if (!success) {
								String errorString = "Unable to parse response";
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, 52, errorString);
								}
							} else {
								doLocalGroupDelete(groupIdentifier, bridge);
								if (notificationManager != null) {
									notificationManager.notifyCacheUpdated(1141, bridge);	
								}
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPISuccess(listener);
								}
							}
						}
					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	@Override
	public void setLightStateForGroup(final String groupIdentifier, final PHLightState state, final PHGroupListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		String errorString = state.validateState();
		if (errorString != null) {
			if (notificationManager != null) {
				notificationManager.notifyBridgeAPIError(listener, 51, errorString);
			}
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				try {

					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).updateLightStateForIdPacket(state);
					String address = buildHttpAddress().append(GROUP).append(groupIdentifier).append(ACTION).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.putData(body, address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						// Here the error list is not checked first: the cache is updated from the
						// sent state whenever any reply arrives, and the listener then receives
						// both the success table and the error list, whatever they hold.
						Hashtable<String, String> response = parser.parseSuccess(data);
						boolean success = doLocalUpdateGroupLights(bridge, state, groupIdentifier);
						// Notification 1140 is sent only when doLocalUpdateGroupLights returned
						// true, that is for group "0" or for a group present in the cache.
						if (success) {
							if (notificationManager != null) {
								notificationManager.notifyCacheUpdated(1140, bridge);
							}
						}
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIStateUpdate(listener,response, errorList);
						}
					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}



	/**
	 * GETs config and passes the result of parseBridgeConfiguration to the listener without
	 * writing it into the resource cache; getSoftwareUpdateStatus uses this method as its polling
	 * request.
	 */
	@Override
	public void getBridgeConfigurations(final PHBridgeConfigurationListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {

					String address = buildHttpAddress().append(CONFIG).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.getData(address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							// The reply is parsed twice: as text by parseError above and here as a
							// JSONObject; a reply that is not a JSON object throws and is reported
							// with code 42.
							PHBridgeConfiguration bridgeConfig = parser.parseBridgeConfiguration(new JSONObject(data));
							if (notificationManager != null) {
								notificationManager.notifyBridgeConfigReceived(listener, bridgeConfig);
							}
						}
					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	/**
	 * PUTs the body from createUpdateBridge to config. For any non-null reply the cached
	 * configuration is updated from the success keys only, 1142 is sent, and the listener receives
	 * both the success table and the error list. startSoftwareUpdate and
	 * softwareUpdateRemoveNotify reuse this method with configurations that carry just a software
	 * status.
	 */
	@Override
	public void updateBridgeConfigurations(final PHBridgeConfiguration configuration, final PHBridgeConfigurationListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				try {
					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createUpdateBridge(configuration);
					// A null body is turned into PHInvalidInputException and reported with code 42
					// by the catch, so nothing is sent.
					if (body == null) {
						throw new PHInvalidInputException();
					}
					String address = buildHttpAddress().append(CONFIG).toString();

					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.putData(body, address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						Hashtable<String,String> response = parser.parseSuccess(data);
						doLocalBridgeUpdate(configuration, response, bridge);
						if (notificationManager != null) {
							notificationManager.notifyCacheUpdated(1142, bridge);
						}
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIStateUpdate(listener, response, errorList);
						}
					}
				} catch (Exception e) {
					if (PHLog.isLoggable()) {
						PHLog.e(TAG,"Exception: " + e);
					}
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();

	}



	/**
	 * Sends DELETE to config/whitelist/<username> and reports plain success when the reply has no
	 * errors; the resource cache is not touched. The username removed can differ from the one this
	 * delegator uses in its own addresses.
	 */
	@Override
	public void removeUsername(final String username, final PHBridgeConfigurationListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		Thread thread = new Thread() {
			public void run() {

				try {
					String address = buildHttpAddress().append(CONFIG).append(WHITELIST).append(username).toString();

					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.deleteData(address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPISuccess(listener);
							}
						}
					}
				} catch (Exception e) {
					if (PHLog.isLoggable()) {
						PHLog.e(TAG,"Exception: " + e);
					}
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Creates a schedule by POSTing to schedules/. Two checks run on the caller's thread before
	 * any thread starts: a nonzero random time or recurring-days value is refused with code 54,
	 * and a light state that is present must pass validateState or code 51 is reported. A schedule
	 * without a light state skips that validation.
	 */
	@Override
	public void createSchedule(final PHSchedule schedule, final PHScheduleListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}

		if (schedule.getRandomTime() != 0 || schedule.getRecurringDays() != 0) {
			String errorString = "Random times and recurring schedules are not supported in this bridge version";
			if (notificationManager != null) {
				notificationManager.notifyBridgeAPIError(listener, 54, errorString);
			}
		} else {
			final PHLightState lightState = schedule.getLightState();

			if (lightState != null) {
				String errorString = schedule.getLightState().validateState();
				if (errorString != null) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 51, errorString);
					}
					return;
				}
			}
			Thread thread = new Thread() {
				public void run() {
					try {
						String cmdAddress = null;
						// A light identifier takes precedence over a group identifier; with
						// neither set, cmdAddress stays null and is passed as null to
						// createSchedulePacket.
						if (schedule.getLightIdentifier() != null) {
							StringBuffer cmdAddressBuffer = buildScheduleCommand().append(LIGHT).append(schedule.getLightIdentifier()).append(STATE);
							cmdAddress = cmdAddressBuffer.toString();
						} else if (schedule.getGroupIdentifier() != null) {
							StringBuffer cmdAddressBuffer = buildScheduleCommand().append(GROUP).append(schedule.getGroupIdentifier()).append(ACTION);
							cmdAddress = cmdAddressBuffer.toString();
						}

						// The string "PUT" is passed along with the command address, while the
						// request that creates the schedule is itself a POST to schedules/.
						String packet = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createSchedulePacket(schedule, cmdAddress,"PUT");
						String address = buildHttpAddress().append(SCHEDULES).toString();

						PHHueHttpConnection httpConnection = getConnectionObject();
						String data = httpConnection.postData(packet, address);

						if (data == null) {
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, 46, null);
							}
						} else {
							PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

							List<PHHueError> errorList = parser.parseError(data);

							if (errorList.size() != 0) {
								PHHueError error = errorList.get(0);
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
								}
							} else {
								Hashtable<String, String> response = parser.parseSuccess(data);
								// As in createGroup, a success reply without an "id" entry is
								// reported with code 52 and nothing is cached.
								String identifier = response.get("id");
								if (identifier == null) {
									String errorString = "Unable to parse response";
									if (notificationManager != null) {
										notificationManager.notifyBridgeAPIError(listener, 52, errorString);
									}
								} else {
									// The returned id is cut to its last path segment, e.g.
									// "/schedules/7" becomes "7".
									String[] parts = identifier.split("/");
									identifier = parts[parts.length - 1];

									// The identifier is written into the caller's PHSchedule, and
									// that same instance is cached and passed to
									// notifyScheduleCreated.
									schedule.setIdentifier(identifier);

									doLocalScheduleCreated(schedule, bridge);
									if (notificationManager != null) {
										notificationManager.notifyCacheUpdated(1143, bridge);	
									}
									if (notificationManager != null) {
										notificationManager.notifyScheduleCreated(listener, schedule);
									}
								}
							}
						}
					} catch (Exception e) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
						}
					}
				}
			}; 

			thread.start();
		}
	}

	/**
	 * PUTs the schedule packet to schedules/<id> using the schedule's own identifier, and on an
	 * error-free reply merges the confirmed fields into the cached schedule and sends 1143. The
	 * command address uses the light identifier when one is set and the group identifier
	 * otherwise.
	 */
	@Override
	public void updateSchedule(final PHSchedule schedule, final PHScheduleListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					String cmdAddress = null;
					if (schedule.getLightIdentifier() != null) {
						StringBuffer cmdAddressBuffer = buildScheduleCommand().append(LIGHT).append(schedule.getLightIdentifier()).append(STATE);
						cmdAddress = cmdAddressBuffer.toString();
					} else {
						StringBuffer cmdAddressBuffer = buildScheduleCommand().append(GROUP).append(schedule.getGroupIdentifier()).append(ACTION);
						cmdAddress = cmdAddressBuffer.toString();
					}

					String body = PHCLIPBuilder1_0.getInstance(LOCAL_KEY).createSchedulePacket(schedule, cmdAddress, "PUT");
					// A null packet is reported with code 44 and no request is sent.
					if (body == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 44, "Input parameter can't be null");
						}
					} else {
						String address = buildHttpAddress().append(SCHEDULES).append(schedule.getIdentifier()).toString();

						PHHueHttpConnection httpConnection = getConnectionObject();
						String data = httpConnection.putData(body, address);

						if (data == null) {
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, 46, null);
							}
						} else {
							PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

							List<PHHueError> errorList = parser.parseError(data);

							if (errorList.size() != 0) {
								PHHueError error = errorList.get(0);
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
								}
							} else {
								Hashtable<String, String> response = parser.parseSuccess(data);
								// doLocalScheduleUpdate caches the sent schedule whole if it is
								// not yet cached.
								doLocalScheduleUpdate(schedule, bridge, response);
								if (notificationManager != null) {
									notificationManager.notifyCacheUpdated(1143, bridge);	
								}
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPISuccess(listener);
								}
							}
						}
					} 
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}


	/**
	 * Sends DELETE to schedules/<id>; as in deleteGroup, parseIsSuccess must confirm the reply
	 * before the schedule leaves the cache, otherwise code 52 is reported.
	 */
	@Override
	public void removeSchedule(final String scheduleIdentifier, final PHScheduleListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					String address = buildHttpAddress().append(SCHEDULES).append(scheduleIdentifier).toString();
					PHHueHttpConnection httpConnection = getConnectionObject();
					String data = httpConnection.deleteData(address);

					if (data == null) {
						if (notificationManager != null) {
							notificationManager.notifyBridgeAPIError(listener, 46, null);
						}
					} else {
						PHCLIPParser1_0 parser = PHCLIPParser1_0.getInstance(LOCAL_KEY);

						List<PHHueError> errorList = parser.parseError(data);

						if (errorList.size() != 0) {
							PHHueError error = errorList.get(0);
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
							}
						} else {
							boolean success = PHCLIPParser1_0.getInstance(LOCAL_KEY).parseIsSuccess(data);
							if (!success) {
								String errorString = "Unable to parse response";
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPIError(listener, 52, errorString);
								}
							} else {
								doLocalScheduleRemove(scheduleIdentifier, bridge);
								if (notificationManager != null) {
									notificationManager.notifyCacheUpdated(1143, bridge);
								}
								if (notificationManager != null) {
									notificationManager.notifyBridgeAPISuccess(listener);
								}
							}
						}
					}
				} catch (Exception e) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, 42, e != null ? e.getMessage() : null);
					}
				}
			}
		}; 
		thread.start();
	}



	/**
	 * Scenes are not handled by this delegator: each scene method reports code 50 on the caller's
	 * thread without contacting the bridge or starting a thread.
	 */
	@Override
	public void getAllScenes(final PHSceneListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50,errorString);
	}

	@Override
	public void saveScene(final PHScene scene, final PHSceneListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50, errorString);
	}

	@Override
	public void activateScene(final String sceneIdentifier, final String groupIdentifier, final PHSceneListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50, errorString);
	}


	@Override
	public void saveSceneWithCurrentLightStates(final PHScene scene, final PHSceneListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50,errorString);
	}

	/**
	 * Searching by serial numbers gets the same immediate code 50, so in this delegator a light
	 * search can only be started through findNewLights.
	 */
	@Override
	public void findNewLightsWithSerials(final List<String> serials, final PHLightListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50, errorString);
	}

	@Override
	public void saveLightState(final PHLightState lightState, final String lightIdentifier, final String sceneIdentifier, final PHSceneListener listener) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		String errorString = "Unsupported in this Bridge Version";
		notificationManager.notifyBridgeAPIError(listener, 50, errorString);
	}

	/**
	 * Decides from the cached configuration, on the caller's thread, whether to request an update.
	 * Disabled portal services give code 48, and a status with no update available gives 49 when
	 * its state is NO_UPDATE and 57 otherwise. An available update starts startSoftwareUpdate, and
	 * a missing status reports nothing.
	 */
	@Override
	public void updateSoftware(final PHBridgeConfigurationListener listener, final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		try {
			// The cached configuration is used instead of asking the bridge, so the decision
			// reflects the last configuration stored there; with no cached configuration the call
			// throws and the catch reports code 42.
			PHBridgeConfiguration config = bridge.getResourceCache().getBridgeConfiguration();
			if(!config.getPortalServicesEnabled()) {
				String errorString = "Portal service for is not activated.You can't upgrade software";
				if (notificationManager != null) {
					notificationManager.notifyBridgeAPIError(listener, 48, errorString);
				}
			} else {
				PHSoftwareUpdateStatus status = config.getSoftwareStatus();
				if(status != null){
					if(!status.isSoftwareUpdateAvailable()){
						if(config.getSoftwareStatus().getState() == PHSoftwareUpdateStatus.PHStateType.NO_UPDATE) {
							String errorString = "No new software updates are available.";
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, 49, errorString);
							}
						} else {
							String errorString = "Software Update is being Downloading..";
							if (notificationManager != null) {
								notificationManager.notifyBridgeAPIError(listener, 57, errorString);
							}
						}
					} else {
						// Only this branch sends anything to the bridge, and what follows runs on
						// the worker thread of updateBridgeConfigurations.
						this.startSoftwareUpdate(listener, bridge);
					}
				}
			}
		} catch (Exception exception) {
			if (notificationManager != null) {
				notificationManager.notifyBridgeAPIError(listener, 42, exception != null ? exception.getMessage() : null);
			}

		}
	}

	/**
	 * Requests the install by sending a fresh PHBridgeConfiguration that carries only a software
	 * status of UPDATE_INSTALLED through updateBridgeConfigurations. The wrapper listener passes a
	 * failed request or the first returned error to the caller's listener; an error-free state
	 * update starts polling through getSoftwareUpdateStatus.
	 */
	private void startSoftwareUpdate(final PHBridgeConfigurationListener listener, final PHBridgeImpl bridge) {
		PHBridgeConfiguration tempConfig = new PHBridgeConfiguration();
		PHSoftwareUpdateStatus status = new PHSoftwareUpdateStatus();
		status.setState(PHSoftwareUpdateStatus.PHStateType.UPDATE_INSTALLED);
		tempConfig.setSoftwareStatus(status);
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		this.updateBridgeConfigurations(tempConfig, new PHBridgeConfigurationListener() {

			@Override
			public void onError(int code, String message) {
				if (notificationManager != null) {
					notificationManager.notifyBridgeAPIError(listener, code, message);
				}
			}

			@Override
			public void onStateUpdate(
					Hashtable<String, String> successAttribute,
					List<PHHueError> errorAttribute) {
				// The error path passes the error's address, not its message, as the text to the
				// caller's listener.
				if(errorAttribute.size() > 0) {
					PHHueError error = errorAttribute.get(0);
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getAddress());
					}
				} else {
					getSoftwareUpdateStatus(listener, bridge);
				}
			}

			@Override
			public void onSuccess() {
				// Not Implemented. Dummy block.
			}
		},bridge);
	}


	/**
	 * Replaces the shared timer with one of length UPGRADE_DURATION, first started after
	 * TIMER_DELAY. Each tick fetches the configuration: an error restarts the wait for another
	 * TIMER_DELAY, and the first configuration received calls softwareUpdateRemoveNotify. onFinish
	 * reports nothing to the caller's listener.
	 */
	private void getSoftwareUpdateStatus(final PHBridgeConfigurationListener listener,final PHBridgeImpl bridge) {
		timer = new PHHueCountTimer(UPGRADE_DURATION, new PHHueCountTimerListener() {

			@Override
			public void onTick() {
				getBridgeConfigurations(new PHBridgeConfigurationListener() {

					@Override
					public void onError(int code, String message) {
						// Restarting only on error is what keeps polling while the bridge does not
						// answer; a received configuration does not restart the timer, so polling
						// stops there.
						timer.restart(TIMER_DELAY);
					}

					@Override
					public void onReceivingConfiguration(
							PHBridgeConfiguration bridgeConfiguration) {
						// The content of the received configuration is not inspected; any
						// successful fetch moves on to the final step.
						softwareUpdateRemoveNotify(listener, bridge);
					}

					@Override
					public void onStateUpdate(
							Hashtable<String, String> successAttribute,
							List<PHHueError> errorAttribute) {
						// Not Implemented. Dummy block.
					}

					@Override
					public void onSuccess() {
						// Not Implemented. Dummy block.
					}
				}, bridge);				
			}

			@Override
			public void onFinish() {
				// Do nothing. Don't notify any success or error.
			}
		});
		timer.start(TIMER_DELAY);
	}


	/**
	 * Writes a software status of NO_UPDATE back to the bridge through updateBridgeConfigurations,
	 * which completes the sequence started by updateSoftware.
	 */
	private void softwareUpdateRemoveNotify(final PHBridgeConfigurationListener listener,final PHBridgeImpl bridge) {
		final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager(); 
		if (notificationManager == null) {
			return;
		}
		try {
			PHBridgeConfiguration tempConfig = new PHBridgeConfiguration();
			PHSoftwareUpdateStatus status = new PHSoftwareUpdateStatus();
			status.setState(PHSoftwareUpdateStatus.PHStateType.NO_UPDATE);
			tempConfig.setSoftwareStatus(status);
			this.updateBridgeConfigurations(tempConfig, new PHBridgeConfigurationListener() {

				@Override
				public void onSuccess() {
					// Not Implemented. Dummy block.
				}

				@Override
				public void onStateUpdate(
						Hashtable<String, String> successAttribute,
						List<PHHueError> errorAttribute) {
					// Success goes to the caller's listener from onStateUpdate whatever the error
					// list holds; only a request that fails as a whole arrives through onError.
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPISuccess(listener);
					}				
					
				}

				@Override
				public void onError(int code, String message) {
					if (notificationManager != null) {
						notificationManager.notifyBridgeAPIError(listener, code, message);
					}					
				}
			},bridge);
		} catch (Exception exception) {
			if (notificationManager != null) {
				notificationManager.notifyBridgeAPIError(listener, 42, exception != null ? exception.getMessage() : null);
			}

		}

	}

	/**
	 * Only addresses built after this call use the new host; a request already running keeps the
	 * address it built.
	 */
	@Override
	public void onIPAddressChanged(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Creates the schedule table when the cache has none and stores it back with setSchedules, so
	 * later updates and removals find a table; a schedule whose identifier is already cached
	 * replaces the old entry.
	 */
	private void doLocalScheduleCreated(PHSchedule schedule, PHBridgeImpl bridge) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String,PHSchedule> schedulesCache = cache.getSchedules();
		if (schedulesCache == null) {
			schedulesCache = new Hashtable<String, PHSchedule>();
		}
		schedulesCache.put(schedule.getIdentifier(), schedule);
		cache.setSchedules(schedulesCache);

	}

	/**
	 * Removing an identifier that is not in the table leaves the table unchanged.
	 */
	private void doLocalScheduleRemove(String scheduleIdentifier, PHBridgeImpl bridge) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String,PHSchedule> scheduleCache = cache.getSchedules();
		scheduleCache.remove(scheduleIdentifier);
	}

	/**
	 * A schedule missing from the cache is stored whole, as if newly created. A cached one changes
	 * only in the fields named by the success keys, matched by suffix, so a key ending in "time"
	 * copies the sent date and one ending in "command" copies the target identifiers and merges
	 * the light state.
	 */
	private void doLocalScheduleUpdate(PHSchedule sentSchedule, PHBridgeImpl bridge, Hashtable<String, String> successAttribute) {

		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String,PHSchedule> scheduleCache = cache.getSchedules();

		PHSchedule cachedSchedule = scheduleCache.get(sentSchedule.getIdentifier());

		if (cachedSchedule == null) {
			this.doLocalScheduleCreated(sentSchedule, bridge);
		} else {
			// Update cache
			Enumeration<String> keys = successAttribute.keys();
			while(keys.hasMoreElements()) {
				String keySuccess = keys.nextElement();

				if (keySuccess.endsWith("name")) {
					cachedSchedule.setName(sentSchedule.getName());
				} else if (keySuccess.endsWith("description")) {
					cachedSchedule.setDescription(sentSchedule.getDescription());	
				} else if (keySuccess.endsWith("time")) {
					cachedSchedule.setDate(sentSchedule.getDate());	
				} else if (keySuccess.endsWith("command")) {
					cachedSchedule.setLightIdentifier(sentSchedule.getLightIdentifier());
					cachedSchedule.setGroupIdentifier(sentSchedule.getGroupIdentifier());

					// The sent state is merged into the cached one field by field: object fields
					// are copied when they are non-null and numeric fields when they differ from
					// -55, so fields the caller left out keep their cached values.
					PHLightState newstate = sentSchedule.getLightState();
					PHLightState oldState = cachedSchedule.getLightState();

					boolean hueSatReceived = false;
					boolean ctReceived = false;
					boolean xyReceived = false;
					if (newstate.isOn() != null) {
						oldState.setOn(newstate.isOn());
					}
					if (newstate.getAlertMode() != null) {
						oldState.setAlertMode(newstate.getAlertMode());
					}
					if (newstate.getBrightness() != -55) {
						oldState.setBrightness(newstate.getBrightness());
					}
					if (newstate.getColorMode() != null) {
						oldState.setColorMode(newstate.getColorMode());
					}
					if (newstate.getCt() != -55) {
						ctReceived = true;
						oldState.setCt(newstate.getCt());
					}
					if (newstate.getEffectMode() != null) {
						oldState.setEffectMode(newstate.getEffectMode());
					}
					if (newstate.getHue() != -55) {
						hueSatReceived = true;
						oldState.setHue(newstate.getHue());
					}
					if (newstate.getSaturation() != -55) {
						hueSatReceived = true;
						oldState.setSaturation(newstate.getSaturation());
					}
					if (newstate.getTransitionTime() != -55) {
						oldState.setTransitionTime(newstate.getTransitionTime());
					}
					if (newstate.getX() != -55) {
						xyReceived = true;
						oldState.setX(newstate.getX());
					} 
					if (newstate.getY() != -55) {
						xyReceived = true;
						oldState.setY(newstate.getY());
					}
					// These checks run in this order, so the last one that applies wins: a state
					// carrying both hue and x ends in COLORMODE_XY, and one carrying hue and ct
					// ends in COLORMODE_CT, overriding any colour mode copied above.
					if (hueSatReceived) {
						oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
					}
					if (ctReceived) {
						oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_CT);
					}
					if (xyReceived) {
						oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
					}

					// oldState is the cached object already changed in place; setting it again
					// keeps the cached schedule pointing at it.
					cachedSchedule.setLightState(oldState);
				}
			}
		}
	} 

	/**
	 * Copies into the cached configuration only the fields whose success keys end with a known
	 * suffix, such as "netmask" or "dhcp". If the cache holds no configuration, an empty one is
	 * created and stored first.
	 */
	private void doLocalBridgeUpdate(PHBridgeConfiguration bridgeConfig, Hashtable<String, String> successRecords ,PHBridgeImpl bridge){
		String oldIpAddress = null;
		boolean isIpChanged = false;
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		PHBridgeConfiguration cacheBridgeConfig = cache.getBridgeConfiguration();

		if(cacheBridgeConfig == null) {
			cacheBridgeConfig = new PHBridgeConfiguration();
			cache.setBridgeConfiguration(cacheBridgeConfig);
		}

		// Read before the loop so that the comparison uses the cached address from before this
		// update.
		oldIpAddress = cacheBridgeConfig.getIpAddress();
		Enumeration<String> keysSuccess = successRecords.keys();
		while (keysSuccess.hasMoreElements()) {
			String keySuccess = keysSuccess.nextElement();

			// A confirmed ipaddress change updates this delegator's own field, the cached
			// configuration and then the bridge's current delegator through onIPAddressChanged,
			// which may be this same object; addresses built afterwards by either of them use the
			// new host.
			if (keySuccess.endsWith("ipaddress")) {
				String newIpAddress = bridgeConfig.getIpAddress();
				if (oldIpAddress != null && !newIpAddress.equals(oldIpAddress)) {
					isIpChanged = true;
				}
				ipAddress = newIpAddress;
				cacheBridgeConfig.setIpAddress(ipAddress);
				PHBridgeDelegator delegator = bridge.getBridgeDelegator();
				delegator.onIPAddressChanged(ipAddress);
			} else if (keySuccess.endsWith("name")) {				
				cacheBridgeConfig.setName(bridgeConfig.getName());
			} else if (keySuccess.endsWith("proxyaddress")) {
				cacheBridgeConfig.setProxy(bridgeConfig.getProxy());
			} else if (keySuccess.endsWith("proxyport")) {
				cacheBridgeConfig.setProxyPort(bridgeConfig.getProxyPort());
			} else if (keySuccess.endsWith("netmask")) {
				cacheBridgeConfig.setNetmask(bridgeConfig.getNetmask());
			} else if (keySuccess.endsWith("gateway")) {
				cacheBridgeConfig.setGateway(bridgeConfig.getGateway());
			} else if (keySuccess.endsWith("dhcp")) {
				cacheBridgeConfig.setDhcpEnabled(bridgeConfig.getDhcpEnabled());
			} else if (keySuccess.endsWith("portalservices")) {
				cacheBridgeConfig.setPortalServicesEnabled(bridgeConfig.getPortalServicesEnabled());
			}

			// Once a change has been detected, the old address is logged at error level on this
			// pass and on every later pass of the loop.
			if (isIpChanged) {
				PHLog.e("doLocalBridgeUpdate",oldIpAddress);
			}
		}
	}

	/**
	 * Sets the sent state as the last known state of the group's lights and installs a rebuilt
	 * light table with setLights. Group "0" updates every cached light; any other group must be in
	 * the group cache, or the method returns false and leaves the cache as it is.
	 */
	private boolean doLocalUpdateGroupLights(PHBridgeImpl bridge, PHLightState state, String groupIdentifier) {
		boolean success = false;
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());

		if (!groupIdentifier.equals("0")) {
			Hashtable<String, PHGroup> groupCache = cache.getGroups();
			PHGroup group = groupCache.get(groupIdentifier);

			// An unknown group cannot be updated locally.
			if (group != null) {
				Hashtable<String, PHLight> lightsCache = cache.getLights();
				Hashtable<String, PHLight> updatedLightCache = new Hashtable<String, PHLight>();

				// The cached lights are copied into a new table keyed by each light's own
				// identifier, so setLights receives a different Hashtable that holds the same
				// PHLight objects.
				ArrayList<PHLight> lightsArrayList = new ArrayList<PHLight>(lightsCache.values());
				for (PHLight light: lightsArrayList) {
					updatedLightCache.put(light.getIdentifier(), light);
				}

				for (String lightIdentifier : group.getLightIdentifiers()) {
					PHLight updatingLight = updatedLightCache.get(lightIdentifier);
					// Every light in the group receives the same PHLightState instance, so a later
					// change to that object shows on all of them.
					updatingLight.setLastKnownLightState(state);

					// Replacing the OLD light with the updating light's state.
					updatedLightCache.remove(lightIdentifier);
					updatedLightCache.put(lightIdentifier, updatingLight);
				}
				cache.setLights(updatedLightCache);
				success = true;
			}
		} else {
			// Group "0" covers all lights.
			Hashtable<String, PHLight> lightsCache = cache.getLights();
			Hashtable<String, PHLight> updatedLightCache = new Hashtable<String, PHLight>();

			ArrayList<PHLight> lightsArrayList = new ArrayList<PHLight>(lightsCache.values());
			for (PHLight light: lightsArrayList) {
				light.setLastKnownLightState(state);
				updatedLightCache.put(light.getIdentifier(), light);
			}
			cache.setLights(updatedLightCache);
			success = true;
		}
		return success;
	}

	/**
	 * Removing an identifier that is not cached leaves the table unchanged.
	 */
	private void doLocalGroupDelete(String groupIdentifier, PHBridgeImpl bridge) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String, PHGroup> groupCache = cache.getGroups();
		groupCache.remove(groupIdentifier);
	}

	/**
	 * Renames the cached light in place, and only when the identifier is already cached.
	 */
	private void doLocalLightUpdate(String lightIdentifier, String name, PHBridgeImpl bridge) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String, PHLight> lightCache = cache.getLights();
		if (lightCache.containsKey(lightIdentifier)) {
			lightCache.get(lightIdentifier).setName(name);
		}
	}

	/**
	 * Applies a group update confirmed by the bridge: a success key ending in "name" copies the
	 * sent name and one ending in "lights" copies the sent light identifiers into the cached
	 * group.
	 */
	private void doLocalGroupUpdate(PHGroup grp,  PHBridgeImpl bridge,  Hashtable<String, String> response) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String, PHGroup> groupCache = cache.getGroups();
		PHGroup cachedGrp = groupCache.get(grp.getIdentifier());

		Enumeration<String> keys = response.keys();
		while(keys.hasMoreElements()) {
			String keySuccess = keys.nextElement();

			if (keySuccess.endsWith("name")) {
				cachedGrp.setName(grp.getName());	
			} else if (keySuccess.endsWith("lights")) {
				cachedGrp.setLightIdentifiers(grp.getLightIdentifiers());
			}
		}
	}

	/**
	 * Adds the new group to the existing table; an entry with the same identifier is replaced.
	 */
	private void doLocalGroupCreate(PHGroup group, PHBridgeImpl bridge) {
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String,PHGroup> groupCache = cache.getGroups();
		groupCache.put(group.getIdentifier(), group);
	}

	/**
	 * Applies to the cached light's last known state only the fields the bridge confirmed, matched
	 * by key suffix. Values come from the sent state, except brightness, which is parsed from the
	 * reply: a key ending in "bri" with the value "200" sets 200. A non-numeric value makes
	 * parseInt throw, and the calling thread reports that with code 42.
	 */
	private void doLocalLightStateUpdate(String lightIdentifier, Hashtable<String, String> response ,PHLightState state ,PHBridgeImpl bridge){
		PHBridgeResourcesCacheImpl cache =  ((PHBridgeResourcesCacheImpl)bridge.getResourceCache());
		Hashtable<String, PHLight> lightCache = cache.getLights();

		PHLight light = lightCache.get(lightIdentifier);

		// When the light has no last known state, a new one is attached first; otherwise the
		// existing object is changed in place, so nothing has to be set back afterwards.
		PHLightState newLightState = light.getLastKnownLightState();
		if (newLightState == null) {
			newLightState = new PHLightState();
			light.setLastKnownLightState(newLightState);
		} 

		boolean hueSatReceived = false;
		boolean ctReceived = false;
		boolean xyReceived = false;
		// Iterate the hash table and apply all successful changes.
		Enumeration<String> keys = response.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// The order of the tests matters: a key ending in "effect" also ends in "ct", so
			// testing for effect first keeps it from being taken as a colour-temperature change.
			if (key.endsWith("on")) {
				newLightState.setOn(state.isOn());
			} else if (key.endsWith("bri")) {
				int bri = Integer.parseInt(response.get(key));
				newLightState.setBrightness(bri);
			} else if (key.endsWith("hue")) {
				newLightState.setHue(state.getHue());
				hueSatReceived = true;
			} else if (key.endsWith("sat")) {
				newLightState.setSaturation(state.getSaturation());
				hueSatReceived = true;
			} else if (key.endsWith("xy")) {
				newLightState.setX(state.getX());
				newLightState.setY(state.getY());
				xyReceived = true;
			} else if (key.endsWith("alert")) {
				newLightState.setAlertMode(state.getAlertMode());
			} else if (key.endsWith("effect")) {
				newLightState.setEffectMode(state.getEffectMode());
			} else if (key.endsWith("ct")) {
				newLightState.setCt(state.getCt());
				ctReceived = true;
			}
		}
		// As in doLocalScheduleUpdate, the last matching check wins: confirmed xy overrides ct,
		// and ct overrides hue or saturation when choosing the colour mode.
		if (hueSatReceived) {
			newLightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
		}
		if (ctReceived) {
			newLightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_CT);
		}
		if (xyReceived) {
			newLightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
		}
	}

}

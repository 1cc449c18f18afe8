/*
 * Talks to a bridge over HTTP for schedule, scene and new-light-search operations, adding these
 * calls on top of the 1.0 delegator. Most public operations start their own background thread and
 * build a URL with buildHttpAddress or buildScheduleCommand. They send a packet made by
 * PHCLIPBuilder1_1 through getConnectionObject and give the reply to PHCLIPParser1_1. The first
 * parsed error, or the parsed success result, then reaches the listener through the notification
 * manager. Schedule create and update also write into the bridge's resource cache before the
 * cache-updated and listener callbacks fire. The light search posts the serials once, then polls
 * lights/new on the count timer held in the timer field until the scan ends.
 */
package com.philips.lighting.hue.sdk.connection.impl;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeDelegator;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeImpl;
import com.philips.lighting.hue.sdk.bridge.impl.PHBridgeResourcesCacheImpl;
import com.philips.lighting.hue.sdk.clip.PHCLIPBuilder1_1;
import com.philips.lighting.hue.sdk.clip.PHCLIPParser1_1;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.hue.sdk.util.PHHueCountTimer;
import com.philips.lighting.hue.sdk.util.PHHueCountTimerListener;
import com.philips.lighting.hue.sdk.utilities.impl.PHLog;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementation of the local (i.e. HTTP) bridge communication for bridge
 * API version 1.1.
 */
public class PHLocalBridgeDelegator1_1 extends PHLocalBridgeDelegator1_0 implements PHBridgeDelegator {

    /**
     * Key passed to the CLIP builder and parser instances.
     */
    public static final int LOCAL_KEY = 4626;

    /**
     * The Constant SCENE.
     */
    public static final String SCENE = "scenes/";

    /**
     * TAG for Logging.
     */
    private static final String TAG = "PHLocalBridgeDelegator1_1";

    /**
     * PHHueCountTimer for finding new lights.
     */
    private PHHueCountTimer timer;

    /**
     * Constructor for the 1_1 delegator.
     * 
     * @param ipAddress
     *            the ip address
     * @param key
     *            the key
     */
    public PHLocalBridgeDelegator1_1(String ipAddress, String key) {
        // Address and key are kept by the 1.0 delegator, whose buildHttpAddress and
        // getConnectionObject every request here relies on.
        super(ipAddress, key);
    }

    /**
     * Returns at once; the HTTP POST runs on a new thread, and the outcome reaches the listener
     * only through the notification manager.
     */
    @Override
    public void createSchedule(final PHSchedule schedule, final PHScheduleListener listener,
            final PHBridgeImpl bridge) {
        // When no notification manager exists, no thread is started and the listener is never
        // called back.
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            // Runs off the caller's thread so the blocking HTTP call does not stall it; every
            // failure path inside ends in a notifyBridgeAPIError callback rather than a thrown
            // exception.
            new Thread() {
                @Override
                public void run() {
                    // The command address is the path the schedule will act on: a light's state
                    // when a light identifier is set, otherwise a group's action when a group
                    // identifier is set.
                    String cmdAddress = null;
                    if (schedule.getLightIdentifier() != null) {
                        StringBuffer httpAddress = buildScheduleCommand();
                        httpAddress
                                .append("lights/")
                                .append(schedule.getLightIdentifier()).append("/state");
                        cmdAddress = httpAddress.toString();

                    } else if (schedule.getGroupIdentifier() != null) {
                        StringBuffer httpAddress = buildScheduleCommand();
                        httpAddress
                                .append("groups/")
                                .append(schedule.getGroupIdentifier()).append("/action");
                        cmdAddress = httpAddress.toString();
                    }
                    try {

                        // The packet embeds the command address, the method the bridge uses to run
                        // it, and the bridge's time zone read from the cached configuration, so
                        // that configuration must already be in the cache.
                        String packet = PHCLIPBuilder1_1.getInstance_2(LOCAL_KEY)
                         .createSchedulePacket(
                                schedule,
                                cmdAddress,
                                "PUT",
                                bridge.getResourceCache().getBridgeConfiguration().getTimeZone());
                        // New schedules are POSTed to the schedules collection; the bridge assigns
                        // the identifier, which is read back from the reply below.
                        String url = buildHttpAddress().append("schedules/").toString();

                        // A null response is reported to the listener with code 46 and no message.
                        PHHueHttpConnection con = getConnectionObject();
                        String responseString =
                                con.postData(packet, url);
                        if (responseString == null) {
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 46, null);
                            }
                        } else {
                            // Only the first error in the reply is reported; any further errors
                            // are dropped.
                            PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                            List<PHHueError> errorList = parser.parseError(responseString);

                            if (errorList.size() != 0) {
                                PHHueError error = errorList.get(0);
                                if (notificationManager != null) {
                                    notificationManager.notifyBridgeAPIError(listener, error.getCode(),
                                            error.getMessage());
                                }
                            } else {
                                // The success table maps reply keys to values; the new schedule's
                                // identifier must arrive under the key "id".
                                Hashtable<String, String> successTable = parser.parseSuccess(responseString);
                                String val = successTable.get("id");
                                // Without an id the schedule cannot be cached under a key, so the
                                // listener gets code 52 and nothing is cached.
                                if (val == null) {
                                    String apiError = "Unable to parse response";
                                    if (notificationManager != null) {
                                        notificationManager.notifyBridgeAPIError(listener, 52, apiError);
                                    }
                                    return;
                                }
                                // Takes the text after the last slash, so "/schedules/5" splits
                                // into "", "schedules", "5" and yields "5"; a bare "5" with no
                                // slash also yields "5".
                                String[] arr = val.split("/");
                                String scheduleIdentifier = arr[arr.length - 1];
                                schedule.setIdentifier(scheduleIdentifier);

                                // The cache is updated before the notifications so that listeners
                                // reacting to them already see the new schedule.
                                doLocalScheduleCreated(schedule, bridge);
                                if (notificationManager != null) {
                                    notificationManager.notifyCacheUpdated(1143, bridge);
                                }
                                if (notificationManager != null) {
                                    notificationManager.notifyScheduleCreated(listener, schedule);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a failed parse or a missing bridge
                        // configuration, is turned into code 42 with the exception's message.
                        if (notificationManager != null) {
                            notificationManager.notifyBridgeAPIError(listener, 42, (e != null ? e.getMessage()
                                    : null));
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Do local schedule created.
     * 
     * @param schedule
     *            the schedule
     * @param bridge
     *            the bridge
     */
    private void doLocalScheduleCreated(PHSchedule schedule, PHBridgeImpl bridge) {

        // Adds the schedule to the cached table keyed by its identifier, so the identifier must be
        // set before this is called.
        PHBridgeResourcesCacheImpl cache = (PHBridgeResourcesCacheImpl) bridge.getResourceCache();
        Hashtable<String, PHSchedule> schedules = cache.getSchedules();
        // A cache without a schedule table gets a fresh one; setSchedules below stores it either
        // way.
        if (schedules == null) {
            schedules = new Hashtable<String, PHSchedule>();
        }
        // An existing entry with the same identifier is replaced by this schedule object.
        schedules.put(schedule.getIdentifier(), schedule);
        cache.setSchedules(schedules);

    }

    /**
     * Same threading and callback pattern as createSchedule, but PUTs to the existing schedule's
     * own URL and reports success without a schedule object.
     */
    @Override
    public void updateSchedule(final PHSchedule schedule, final PHScheduleListener listener,
            final PHBridgeImpl bridge) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            new Thread() {
                @Override
                public void run() {

                    try {
                        String cmdAddress;

                        // Unlike createSchedule, any schedule without a light identifier takes the
                        // group path here.
                        if (schedule.getLightIdentifier() != null) {
                            StringBuffer httpAddress = buildScheduleCommand();
                            httpAddress
                                    .append("lights/")
                                    .append(schedule.getLightIdentifier()).append("/state");
                            cmdAddress = httpAddress.toString();

                        } else {
                            StringBuffer httpAddress = buildScheduleCommand();
                            httpAddress
                                    .append("groups/")
                                    .append(schedule.getGroupIdentifier()).append("/action");
                            cmdAddress = httpAddress.toString();
                        }

                        // The packet is built from the same inputs as in createSchedule; a null
                        // packet is reported as code 44 before any request is sent.
                        String packet = PHCLIPBuilder1_1.getInstance_2(LOCAL_KEY)
                                .updateSchedulePacket(
                                schedule,
                                cmdAddress,
                                "PUT",
                                bridge.getResourceCache().getBridgeConfiguration().getTimeZone());
                        if (packet == null) {
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 44,
                                        "Input parameter can't be null");
                            }
                            return;
                        }

                        // The schedule's identifier forms the last URL segment, so it must already
                        // be known from an earlier create or fetch.
                        String url = buildHttpAddress().append("schedules/")
                                .append(schedule.getIdentifier()).toString();

                        PHHueHttpConnection con = getConnectionObject();
                        // The update uses PUT, where creation used POST.
                        String responseString = con.putData(packet, url);
                        if (responseString == null) {
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 46, null);
                            }
                        } else {

                            PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                            // As elsewhere, only the first error reaches the listener and the
                            // cache is left untouched.
                            List<PHHueError> errorList = parser.parseError(responseString);
                            if (errorList.size() != 0) {
                                PHHueError error = errorList.get(0);
                                if (notificationManager != null) {
                                    notificationManager.notifyBridgeAPIError(listener, error.getCode(),
                                            error.getMessage());
                                }
                            } else {
                                Hashtable<String, String> successTable = parser.parseSuccess(responseString);
                                // The success table tells which schedule attributes the bridge
                                // accepted; only those are copied into the cache.
                                doLocalScheduleUpdate(schedule, bridge, successTable);

                                if (notificationManager != null) {
                                    notificationManager.notifyCacheUpdated(1143, bridge);
                                }

                                if (notificationManager != null) {
                                    notificationManager.notifyBridgeAPISuccess(listener);
                                }
                            }
                        }

                    } catch (Exception e) {
                        if (notificationManager != null) {
                            notificationManager.notifyBridgeAPIError(listener, 42,
                                    (e != null ? e.getMessage() : null));
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Do local schedule update.
     * 
     * @param schedule
     *            the schedule
     * @param bridge
     *            the bridge
     * @param successTable
     *            the success table
     */
    private void doLocalScheduleUpdate(PHSchedule schedule, PHBridgeImpl bridge, Hashtable<String, String> successTable) {
        // Merges an accepted update into the cached schedule, or caches the schedule whole when it
        // is not cached yet.
        PHBridgeResourcesCacheImpl cache = (PHBridgeResourcesCacheImpl) bridge.getResourceCache();
        Hashtable<String, PHSchedule> scheduleCache = cache.getSchedules();
        // A missing table or a missing entry both lead to the create path below.
        PHSchedule cachedSchedule = scheduleCache == null ? null : scheduleCache.get(schedule.getIdentifier());
        if (cachedSchedule == null) {
            doLocalScheduleCreated(schedule, bridge);
        } else {
            // Each success key is matched by its ending, so a key such as "/schedules/5/name"
            // selects the name branch.
            Enumeration<String> keys = successTable.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.endsWith("name")) {
                    cachedSchedule.setName(schedule.getName());
                } else if (key.endsWith("description")) {
                    cachedSchedule.setDescription(schedule.getDescription());
                } else if (key.endsWith("time")) {
                    cachedSchedule.setDate(schedule.getDate());
                    cachedSchedule.setTimer(schedule.getTimer());
                    cachedSchedule.setRandomTime(schedule.getRandomTime());
                    cachedSchedule.setRecurringDays(schedule.getRecurringDays());
                    cachedSchedule.setRecurringTimerInterval(schedule.getRecurringTimerInterval());
                } else if (key.endsWith("command")) {
                    cachedSchedule.setLightIdentifier(schedule.getLightIdentifier());
                    cachedSchedule.setGroupIdentifier(schedule.getGroupIdentifier());
                    PHLightState newstate = schedule.getLightState();

                    PHLightState oldState = cachedSchedule.getLightState();

                    // These flags record which colour inputs arrived so the colour mode can be set
                    // to match them after the merge.
                    boolean isXYReceived = false;
                    boolean isHueSatReceived = false;
                    boolean isCTReceived = false;
                    // Object fields are copied when not null; the numeric fields that follow are
                    // copied only when they differ from -55.
                    if (newstate.isOn() != null) {
                        oldState.setOn(newstate.isOn());
                    }
                    if (newstate.getAlertMode() != null) {
                        oldState.setAlertMode(newstate.getAlertMode());
                    }
                    // Brightness and transition time are merged but do not affect the colour mode.
                    if (newstate.getBrightness() != -55) {
                        oldState.setBrightness(newstate.getBrightness());
                    }
                    if (newstate.getColorMode() != null) {
                        oldState.setColorMode(newstate.getColorMode());
                    }
                    if (newstate.getCt() != -55) {
                        oldState.setCt(newstate.getCt());
                        isCTReceived = true;
                    }
                    if (newstate.getEffectMode() != null) {
                        oldState.setEffectMode(newstate.getEffectMode());
                    }
                    if (newstate.getHue() != -55) {
                        oldState.setHue(newstate.getHue());
                        isHueSatReceived = true;
                    }
                    if (newstate.getSaturation() != -55) {
                        oldState.setSaturation(newstate.getSaturation());
                        isHueSatReceived = true;
                    }
                    if (newstate.getTransitionTime() != -55) {
                        oldState.setTransitionTime(newstate.getTransitionTime());
                    }
                    if (newstate.getX() != -55.0F) {
                        oldState.setX(newstate.getX());
                        isXYReceived = true;
                    }
                    if (newstate.getY() != -55.0F) {
                        oldState.setY(newstate.getY());
                        isXYReceived = true;
                    }

                    // The three checks run in order, so a later one wins: with hue and x both set,
                    // the mode ends as XY; with hue and ct set, it ends as CT.
                    if (isHueSatReceived) {
                        oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
                    }

                    if (isCTReceived) {
                        oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_CT);
                    }

                    // XY wins over CT and hue/saturation, and any of these overrides a colour mode
                    // copied from the new state above.
                    if (isXYReceived) {
                        oldState.setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
                    }
                    // oldState is the cached schedule's own state object, so this set stores the
                    // merged object back into the schedule.
                    cachedSchedule.setLightState(oldState);
                }
            }
        }
    }

    /**
     * Reads every scene from the bridge on a background thread and passes the parsed list to the
     * listener.
     */
    @Override
    public void getAllScenes(final PHSceneListener listener) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            new Thread() {
                @Override
                public void run() {
                    StringBuffer httpAddress = buildHttpAddress();
                    httpAddress
                            .append(SCENE);

                    String url = httpAddress.toString();
                    try {
                        PHHueHttpConnection con = getConnectionObject();
                        // A GET on the scenes collection; the reply is a JSON object that
                        // parseScene turns into a list.
                        String responseString = con.getData(url);

                        // A null response gives code 46 with a fixed message and ends the thread
                        // without parsing.
                        if (responseString == null) {
                            String apiError = "Unsupported Response from Bridge";
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 46, apiError);
                            }
                            return;
                        }
                        PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                        List<PHHueError> errorList = parser.parseError(responseString);

                        if (errorList.size() != 0) {
                            PHHueError error = errorList.get(0);
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, error.getCode(),
                                        error.getMessage());
                            }
                        } else {
                            // A reply that is not valid JSON throws here and ends in the code 42
                            // branch below.
                            List<PHScene> sceneList = parser.parseScene(new JSONObject(responseString));
                            // A null list from the parser is reported as code 52; an empty list
                            // still counts as success.
                            if (sceneList == null) {
                                if (notificationManager != null) {
                                    notificationManager.notifyBridgeAPIError(listener, 52,
                                            "Unable to parse response");
                                }
                            } else {
                                if (notificationManager != null) {
                                    notificationManager.notifyScenesReceived(listener, sceneList);
                                }
                            }
                        }

                    } catch (Exception e) {
                        if (notificationManager != null) {
                            notificationManager.notifyBridgeAPIError(listener, 42, (e != null ? e.getMessage()
                                    : null));
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Saving a scene always stores the lights' current states, by delegating to
     * saveSceneWithCurrentLightStates.
     */
    @Override
    public void saveScene(PHScene scene, PHSceneListener listener) {
        saveSceneWithCurrentLightStates(scene, listener);
    }

    /**
     * Recalls a scene on a group by PUTting a scene-activation packet to that group's action URL,
     * on a background thread.
     */
    @Override
    public void activateScene(final String sceneIdentifier, final String groupIdentifier,
            final PHSceneListener listener) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            new Thread() {
                @Override
                public void run() {

                    // The group identifier is appended as given, so it chooses which lights the
                    // bridge applies the scene to.
                    StringBuffer httpAddress = buildHttpAddress();
                    httpAddress
                            .append("groups/")
                            .append(groupIdentifier).append("/action");

                    String url = httpAddress.toString();

                    try {
                        PHHueHttpConnection con = getConnectionObject();
                        // A new builder is created here, where the schedule calls use
                        // getInstance_2 with LOCAL_KEY.
                        PHCLIPBuilder1_1 clipBuilder = new PHCLIPBuilder1_1();
                        String packet = clipBuilder.createActivateScenePacket(sceneIdentifier);
                        // The listener gets notifyBridgeAPISuccess only when the reply parses with
                        // no errors; no reply content is passed on.
                        String responseString = con.putData(packet, url);

                        if (responseString == null) {
                            String apiError = "Unsupported Response from Bridge";
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 46, apiError);

                            }
                            return;
                        }
                        PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                        List<PHHueError> errorList = parser.parseError(responseString);

                        if (errorList.size() != 0) {
                            PHHueError error = errorList.get(0);
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, error.getCode(),
                                        error.getMessage());
                            }
                        } else {
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPISuccess(listener);
                            }
                        }
                    } catch (Exception e) {
                        if (notificationManager != null) {
                            notificationManager.notifyBridgeAPIError(listener, 42, (e != null ? e.getMessage()
                                    : null));
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * Creates or overwrites the scene at the scene's own identifier, so the caller must set that
     * identifier before saving.
     */
    @Override
    public void saveSceneWithCurrentLightStates(final PHScene scene, final PHSceneListener listener) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            new Thread() {
                @Override
                public void run() {
                    // The URL is scenes/ followed by the scene identifier, and it is sent with PUT
                    // rather than POST.
                    StringBuffer httpAddress = buildHttpAddress();
                    httpAddress
                            .append(SCENE)
                            .append(scene.getSceneIdentifier());

                    String url = httpAddress.toString();

                    try {
                        PHHueHttpConnection con = getConnectionObject();
                        PHCLIPBuilder1_1 clipBuilder = new PHCLIPBuilder1_1();
                        // Only the name and the light identifiers go into the packet; the bridge
                        // records the listed lights' present states itself.
                        String packet = clipBuilder.createScenePacket(scene.getName(),
                                scene.getLightIdentifiers());

                        // The reply carries either errors or success entries, which are handled in
                        // that order below.
                        String responseString = con.putData(packet, url);

                        if (responseString == null) {
                            String apiError = "Unsupported Response from Bridge";
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, 46, apiError);
                            }
                            return;
                        }
                        PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                        List<PHHueError> errorList = parser.parseError(responseString);

                        if (errorList.size() != 0) {
                            PHHueError error = errorList.get(0);
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIError(listener, error.getCode(),
                                        error.getMessage());
                            }
                        } else {
                            // The parsed success table is passed to the listener together with the
                            // empty error list.
                            Hashtable<String, String> table = parser.parseSuccess(responseString);
                            if (notificationManager != null) {
                                notificationManager.notifyBridgeAPIStateUpdate(listener, table, errorList);
                            }
                        }

                    } catch (Exception e) {
                        if (notificationManager != null) {
                            notificationManager.notifyBridgeAPIError(listener, 42, (e != null ? e.getMessage()
                                    : null));
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Starts a light search for the given serials and then keeps sending light headers to the
     * listener until the search ends.
     */
    @Override
    public void findNewLightsWithSerials(final List<String> serials, final PHLightListener listener) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            new Thread() {
                @Override
                public void run() {
                    // Polling starts only when the search request itself succeeded; on failure the
                    // listener has already been told by serachLightsWithSerials.
                    if (serachLightsWithSerials(notificationManager, serials, listener)) {
                        if (notificationManager != null) {
                            notificationManager.startSearchNotification();
                        }
                        /**
                         * 60 sec timer for finding new lights.
                         */
                        timer = new PHHueCountTimer(SEARCH_DURATION,
                                new PHHueCountTimerListener() {

                                    @Override
                                    public void onTick() {
                                        // Each tick GETs lights/new, whose reply lists found
                                        // lights and, under "lastscan", whether the bridge is
                                        // still scanning.
                                        StringBuffer httpAddress = buildHttpAddress();
                                        httpAddress
                                                .append("lights/")
                                                .append("new");

                                        String url = httpAddress.toString();
                                        try {
                                            PHHueHttpConnection con = getConnectionObject();
                                            String responseString = con.getData(url);
                                            // A null reply skips parsing but still reaches the
                                            // polling decision below, so a missed poll does not
                                            // end the search.
                                            if (responseString != null) {
                                                PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
                                                List<PHHueError> errorList = parser.parseError(responseString);
                                                // An error reply is sent to the listener as an
                                                // empty, not-finished header list instead of as an
                                                // API error.
                                                if (errorList.size() != 0) {
                                                    if (notificationManager != null) {
                                                        notificationManager.notifyLightHeaders(listener,
                                                                new ArrayList<PHBridgeResource>(), false);
                                                    }
                                                } else {
                                                    List<PHBridgeResource> lightHeaders = parser
                                                            .parseGetAllLightHeaders(responseString);
                                                    // An empty or null header list is sent as an empty
                                                    // list with the finished flag false, so the listener
                                                    // learns the search is still going.
                                                    if (lightHeaders == null || lightHeaders.size() == 0) {
                                                        if (notificationManager != null) {
                                                            notificationManager.notifyLightHeaders(listener,
                                                                    new ArrayList<PHBridgeResource>(), false);
                                                        }

                                                    } else {
                                                        if (notificationManager != null) {
                                                            notificationManager.notifyLightHeaders(listener,
                                                                    lightHeaders, false);
                                                        }
                                                    }
                                                    // Reparses the same reply as raw JSON only to read
                                                    // "lastscan"; a missing key gives an empty string,
                                                    // which also ends the scan.
                                                    JSONObject jsObject = new JSONObject(responseString);
                                                    // Any value other than "active" ends the search:
                                                    // onFinish sends the final notification and the
                                                    // return skips the restart below.
                                                    if (!jsObject.optString("lastscan")
                                                            .equals("active")) {
                                                        /*
                                                         * lastscan is not active, the scan has ended, therefore finish
                                                         * the countdown timer
                                                         */
                                                        onFinish();
                                                        return;
                                                    }
                                                }
                                            }
                                            /**
                                             * If returned search is still running continue the search.
                                             */
                                            if (notificationManager != null) {
                                                // When the manager's search flag is still set, the
                                                // tick restarts the timer stored in the timer field
                                                // for the next poll.
                                                if (notificationManager.isSearchRunning()) {
                                                    /**
                                                     * Lets poll Every 2 seconds.
                                                     */
                                                    timer.restart(SEARCH_ITERATION);
                                                } else {
                                                    // A search stopped through the manager ends with an
                                                    // empty header list flagged as finished, the same
                                                    // notice onFinish sends.
                                                    notificationManager.notifyLightHeaders(listener,
                                                            new ArrayList<PHBridgeResource>(), true);
                                                }

                                            }

                                        } catch (Exception e) {
                                            // The exception is logged when logging is on and
                                            // reported as code 42; no restart follows, so polling
                                            // stops.
                                            if (PHLog.isLoggable()) {
                                                PHLog.e(TAG, "Exception: " + e);
                                            }
                                            if (notificationManager != null) {
                                                notificationManager.notifyBridgeAPIError(listener, 42,
                                                        (e != null ? e.getMessage() : null));
                                            }
                                        }

                                    }

                                    // Called when the timer runs out and also directly from onTick
                                    // when the bridge reports the scan is over.
                                    @Override
                                    public void onFinish() {
                                        // Send search finished notification.
                                        notificationManager.notifyLightHeaders(listener,
                                                new ArrayList<PHBridgeResource>(), true);
                                    }
                                });
                        // The field is assigned before start so that onTick, which reads it, can
                        // restart this same timer.
                        timer.start(0L);
                    }
                }

            }.start();
        }
    }

    /**
     * HTTP call for finding lights with Serials.
     * 
     * @param notificationManager
     *            the notification manager
     * @param serials
     *            the serials
     * @param listener
     *            the listener
     * @return true, if successful
     */
    public boolean serachLightsWithSerials(PHNotificationManagerImpl notificationManager, List<String> serials,
            PHLightListener listener) {
        // Without a notification manager the search is not sent and false is returned, so no
        // polling starts.
        if (notificationManager == null) {
            return false;
        }

        String responseString;

        StringBuffer httpAddress = buildHttpAddress();
        httpAddress
                .append("lights/");

        String url = httpAddress.toString();
        PHHueHttpConnection con = getConnectionObject();
        try {
            PHCLIPBuilder1_1 clipBuilder = new PHCLIPBuilder1_1();
            // The serials go in the packet that is POSTed to the lights collection, which asks the
            // bridge to start a search.
            String packet = clipBuilder.createFindLightSerialsPacket(serials);
            // This call blocks the calling thread until the bridge replies, so it is run from the
            // search thread.
            responseString = con.postData(packet, url);
            if (responseString == null) {
                String apiError = "Unsupported Response from Bridge";
                if (notificationManager != null) {
                    notificationManager.notifyBridgeAPIError(listener, 46, apiError);
                }
                return false;
            }
            PHCLIPParser1_1 parser = PHCLIPParser1_1.getInstance_2(LOCAL_KEY);
            List<PHHueError> errorList = parser.parseError(responseString);
            // An error reply reports its first error to the listener and returns false, so
            // findNewLightsWithSerials starts no timer.
            if (errorList.size() != 0) {
                PHHueError error = errorList.get(0);
                if (notificationManager != null) {
                    notificationManager.notifyBridgeAPIError(listener, error.getCode(), error.getMessage());
                }
                return false;
            }
            // True means only that the bridge accepted the request; lights found later arrive
            // through the polling in findNewLightsWithSerials.
            return true;
        } catch (Exception e) {
            if (notificationManager != null) {
                notificationManager.notifyBridgeAPIError(listener, 42, (e != null ? e.getMessage() : null));
            }
        }
        // Reached only after an exception, which has been reported as code 42.
        return false;
    }

    /**
     * Not supported for this bridge version: nothing is sent, and the listener is told at once on
     * the caller's thread.
     */
    @Override
    public void saveLightState(PHLightState lightState, String lightIdentifier, String sceneIdentifier,
            PHSceneListener listener) {
        final PHNotificationManagerImpl notificationManager = PHNotificationManagerImpl.getNotificationManager();
        if (notificationManager != null) {
            // The failure is reported as code 50 with a fixed message when a notification manager
            // exists; otherwise the call does nothing.
            String apiError = "Unsupported in this Bridge Version";
            notificationManager.notifyBridgeAPIError(listener, 50, apiError);
        }
    }

}

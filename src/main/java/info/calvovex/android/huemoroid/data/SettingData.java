/*
 * Stores the Pomodoro timer state in a private SharedPreferences file, reached through a lazily
 * created singleton. It holds phase lengths, pause counters, alarm state, start and pause
 * timestamps, and first-boot and bridge-connected flags. Every getter supplies a default when its
 * key is absent, and every setter writes through one shared Editor and commits at once.
 * startTimeBalancer makes the timer and alarm start timestamps equal, and resetTime clears the
 * pause timestamp and returns the alarm state to working.
 */
package info.calvovex.android.huemoroid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import info.calvovex.android.huemoroid.MyApplication;
import info.calvovex.android.huemoroid.alarm.AlarmState;

import java.util.Date;

/**
 * Class that stores the Pomodoro values.
 */
public class SettingData {
    private static final String SETTING_DATA_SHAREDPREFERENCES = "SettingDataSharedPref";

    private static final String TIMERSTARTED = "TimerStarted";
    private static final String FIRSTBOOT = "firstboot";
    private static final String BRIDGECONNECTED = "bridgeConnected";

    private static final String WORKINGTIME = "WorkingTime";
    private static final String SIESTATIME = "SiestaTime";
    private static final String LONGSIESTATIME = "LongSiestaTime";
    private static final String OVERCONCENTRATIONTIME = "OverconcentrationTime";
    private static final String PAUSEPOMODORO = "PausePomodoro";
    private static final String PAUSEALARMPOMODORO = "PauseAlarmPomodoro";

    private static final String STARTTIMEMILLISEC = "StartTimemillisec";
    private static final String STARTALARMTIMEMILLISEC = "StartAlarmTimemillisec";
    private static final String PAUSETIMEMILLISEC = "PauseTimemillisec";

    private static final String ALARMSTATE = "alarmstate";

    private static SettingData instance;

    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mSharedPreferencesEditor = null;

    private SettingData(Context c) {
        // Only the application context is used to open the preferences, so the caller's context is
        // not kept.
        Context appContext = c.getApplicationContext();
        mSharedPreferences = appContext.getSharedPreferences(SETTING_DATA_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public static SettingData getInstance(Context c) {
        // The first caller's context decides the instance; later calls ignore their argument and
        // return the same object.
        if (instance == null) {
            instance = new SettingData(c);
        }
        return instance;
    }

    public static SettingData getInstance() {
        if (instance == null) {
            // Without a context argument, the instance is built from MyApplication's context, so
            // MyApplication.getInstance() must already return a live instance.
            instance = new SettingData(MyApplication.getInstance().getContext());
        }
        return instance;
    }

    private void TimerBalancer() {
    }

    public boolean setTimerStarted(boolean t) {
        mSharedPreferencesEditor.putBoolean(TIMERSTARTED, t);
        return mSharedPreferencesEditor.commit();
    }

    public boolean getTimeStarted() {
        return mSharedPreferences.getBoolean(TIMERSTARTED, false);
    }

    public boolean setWorkingTime(float t) {
        mSharedPreferencesEditor.putFloat(WORKINGTIME, t);
        return mSharedPreferencesEditor.commit();
    }

    public float getWorkingTime() {
        // Defaults when nothing is stored are working 25, siesta 5, long siesta 30 and
        // overconcentration 3.
        return mSharedPreferences.getFloat(WORKINGTIME, 25);
    }

    public boolean setSiestaTime(float t) {
        mSharedPreferencesEditor.putFloat(SIESTATIME, t);
        return mSharedPreferencesEditor.commit();
    }

    public float getSiestaTime() {
        return mSharedPreferences.getFloat(SIESTATIME, 5);
    }

    public boolean setLongSiestaTime(float t) {
        mSharedPreferencesEditor.putFloat(LONGSIESTATIME, t);
        return mSharedPreferencesEditor.commit();
    }

    public float getLongSiestaTime() {
        return mSharedPreferences.getFloat(LONGSIESTATIME, 30);
    }

    public boolean setOverconcentrationTime(float t) {
        mSharedPreferencesEditor.putFloat(OVERCONCENTRATIONTIME, t);
        return mSharedPreferencesEditor.commit();
    }

    public float getOverconcentrationTime() {
        return mSharedPreferences.getFloat(OVERCONCENTRATIONTIME, 3);
    }

    public boolean setPausePomodoro(int t) {
        mSharedPreferencesEditor.putInt(PAUSEPOMODORO, t);
        return mSharedPreferencesEditor.commit();
    }

    public int getPausePomodoro() {
        // Both pause counters start at 1 when unset.
        return mSharedPreferences.getInt(PAUSEPOMODORO, 1);
    }

    public boolean setPauseAlarmPomodoro(int t) {
        mSharedPreferencesEditor.putInt(PAUSEALARMPOMODORO, t);
        return mSharedPreferencesEditor.commit();
    }

    public int getPauseAlarmPomodoro() {
        return mSharedPreferences.getInt(PAUSEALARMPOMODORO, 1);
    }

    public boolean setAlarmState(int i) {
        mSharedPreferencesEditor.putInt(ALARMSTATE, i);
        return mSharedPreferencesEditor.commit();
    }

    public int getAlarmState(){
        // With no stored state the alarm reads as AlarmState.WORKING, the same value that
        // resetTime writes.
        return mSharedPreferences.getInt(ALARMSTATE, AlarmState.WORKING);
    }

    public boolean setStartTimemillisec(long t) {
        mSharedPreferencesEditor.putLong(STARTTIMEMILLISEC, t);
        return mSharedPreferencesEditor.commit();
    }

    public long getStartTimemillisec() {
        // When unset, this returns the current time on each call, so two reads can differ;
        // setStartTimemillisec pins the value.
        return mSharedPreferences.getLong(STARTTIMEMILLISEC, new Date().getTime());
    }

    public boolean setStartAlarmTimemillisec(long t) {
        mSharedPreferencesEditor.putLong(STARTALARMTIMEMILLISEC, t);
        return mSharedPreferencesEditor.commit();
    }

    public long getStartAlarmTimemillisec() {
        return mSharedPreferences.getLong(STARTALARMTIMEMILLISEC, new Date().getTime());
    }

    /**
     * Aligns the timer and alarm start times to the later of the two.
     */
    public void startTimeBalancer() {
        // Copies the later timestamp onto the earlier one; e.g. timer 1000 and alarm 1500 set the
        // timer to 1500, and equal values write nothing. Each getter is read again at every step,
        // and an unset key reads as the current time at that moment.
        if(getStartAlarmTimemillisec() > getStartTimemillisec()){
            Log.d("SeetingData", "Balancer : AlarmTime >");
            setStartTimemillisec(getStartAlarmTimemillisec());
        }else if(getStartTimemillisec() > getStartAlarmTimemillisec()){
            Log.d("SeetingData", "Balancer : TimerTime >");
            setStartAlarmTimemillisec(getStartTimemillisec());
        }
    }

    public boolean setPauseTimemillisec(long t) {
        mSharedPreferencesEditor.putLong(PAUSETIMEMILLISEC, t);
        return mSharedPreferencesEditor.commit();
    }

    public long getPauseTimemillisec() {
        // Zero marks that no pause is recorded; resetTime removes the key, so this then falls back
        // to 0.
        return mSharedPreferences.getLong(PAUSETIMEMILLISEC, 0);
    }

    public float getTotalTime() {
        // Sums only the working and siesta lengths, 30 with the defaults; long siesta and
        // overconcentration are not included.
        return getWorkingTime() + getSiestaTime();
    }

    public boolean resetTime() {
        mSharedPreferencesEditor.remove(PAUSETIMEMILLISEC);
        // Alarm state goes back to WORKING, the same value returned when nothing is stored.
        mSharedPreferencesEditor.putInt(ALARMSTATE, AlarmState.WORKING);
        return mSharedPreferencesEditor.commit();
    }

    public boolean firstboot() {
        // Returns true only on the first call after install or after firstbootReset, because the
        // flag is set to false and committed before returning.
        boolean isFirstBoot = mSharedPreferences.getBoolean(FIRSTBOOT, true);
        if (isFirstBoot) {
            mSharedPreferencesEditor.putBoolean(FIRSTBOOT, false);
            mSharedPreferencesEditor.commit();
        }

        return isFirstBoot;
    }

    public boolean firstbootReset() {
        mSharedPreferencesEditor.putBoolean(FIRSTBOOT, true);
        return mSharedPreferencesEditor.commit();
    }

    public void setisBridgeConnected(boolean c){
        mSharedPreferencesEditor.putBoolean(BRIDGECONNECTED, c);
        mSharedPreferencesEditor.commit();
    }

    public boolean getisBridgeConnected(Context c){
        // The stored flag is reported only while MyApplication.isConnectingWifi returns true for
        // this context; otherwise false is returned without reading it.
        if(MyApplication.getInstance().isConnectingWifi(c))
            return mSharedPreferences.getBoolean(BRIDGECONNECTED, false);
        else
            return false;
    }

}

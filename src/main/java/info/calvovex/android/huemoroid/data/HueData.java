/*
 * Persists bridge connection details in a private SharedPreferences file: the bridge username, the
 * last connected bridge IP, and the IP and MAC used while connecting. One Editor is created in the
 * constructor and shared by every setter, and each setter commits right away. The connecting IP
 * and MAC getters fall back to string resources when nothing is stored. clear drops only the
 * username and the bridge IP.
 */
package info.calvovex.android.huemoroid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.philips.lighting.hue.sdk.connection.impl.PHBridgeInternal;

import info.calvovex.android.huemoroid.R;

public class HueData {

    private static final String HUE_SHARED_PREFERENCES_STORE = "HueDataSharedPref";

    private static final String USERNAME = "Username";
    private static final String BRIDGEIP = "BridgeIP";

    private static final String CONECTINGIP = "conectingIp";
    private static final String CONECTINGMAC = "conectingMac";

    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mSharedPreferencesEditor = null;

    private Context context;

    public HueData(Context appContext) {
        context = appContext;
        mSharedPreferences = appContext.getSharedPreferences(HUE_SHARED_PREFERENCES_STORE, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public String getUsername() {
        String username = mSharedPreferences.getString(USERNAME, "");
        // A missing or empty username is replaced with a key from
        // PHBridgeInternal.generateUniqueKey and stored at once, so later calls return that same
        // value until clear removes it.
        if (username == null || username.equals("")) {
            username = PHBridgeInternal.generateUniqueKey();
            setUsername(username);
        }
        return username;
    }

    public boolean setUsername(String username) {
        mSharedPreferencesEditor.putString(USERNAME, username);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed back to the caller.
        return mSharedPreferencesEditor.commit();
    }

    public String getLastConnectedIPAddress() {
        return mSharedPreferences.getString(BRIDGEIP, "");
    }

    public boolean setLastConnectedIPAddress(String ipAddress) {
        mSharedPreferencesEditor.putString(BRIDGEIP, ipAddress);
        return mSharedPreferencesEditor.commit();
    }

    public void setConnectingIp(String ip){
        mSharedPreferencesEditor.putString(CONECTINGIP, ip);
        mSharedPreferencesEditor.commit();
    }

    public String getConnectingIp(){
        return mSharedPreferences.getString(CONECTINGIP, context.getString(R.string.ipaddress));
    }

    public void setConnectingMac(String mac){
        mSharedPreferencesEditor.putString(CONECTINGMAC, mac);
        mSharedPreferencesEditor.commit();
    }

    public String getConnectingMac(){
        return mSharedPreferences.getString(CONECTINGMAC, context.getString(R.string.macaddress));
    }


    public boolean clear() {
        // The connecting IP and MAC are kept, so their getters still return the stored values
        // rather than the resource defaults.
        mSharedPreferencesEditor.remove(USERNAME);
        mSharedPreferencesEditor.remove(BRIDGEIP);
        return mSharedPreferencesEditor.commit();
    }
}

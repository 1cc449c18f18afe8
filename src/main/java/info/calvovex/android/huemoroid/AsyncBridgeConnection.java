package info.calvovex.android.huemoroid;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import info.calvovex.android.huemoroid.data.HueData;
import info.calvovex.android.huemoroid.data.SettingData;

import java.util.List;

/*
 * try to connect phillips hue bridge with the last connected ip and api key
 */
public class AsyncBridgeConnection extends AsyncTaskLoader<String> {

    public  Context myContext=null;

    public static final String TAG = "huemoroid Async";//tag for logout

    private PHHueSDK phHueSDK;//hue sdk

    /**
     * Stays true for the life of this loader once a connection has succeeded; it decides whether
     * loadInBackground returns "success" or "connected".
     */
    private boolean isConnected = false;//bridge connection

    private SettingData settingdata;//app setting

    public HueData hud;//api key

    /**
     * Both flags are written from the SDK listener and polled by the loop in loadInBackground;
     * each run resets them to false.
     */
    private volatile boolean connect;
    private volatile boolean confailed;

    private String appname;

    public AsyncBridgeConnection(Context context, String app_name) {
        super(context);
        myContext=context;
        appname=app_name;
    }
    @Override
    public String loadInBackground() {
        //make bridge connect to false by default
        connect=false;
        confailed=false;
        //get app setting instanse
        settingdata=SettingData.getInstance();
        //set bridge connection status
        settingdata.setisBridgeConnected(connect);
        // Gets an instance of the Hue SDK.
        phHueSDK = PHHueSDK.create();
        // Set the Device Name
        phHueSDK.setDeviceName(appname);
        //Register the PHSDKListener to receive callback
        phHueSDK.getNotificationManager().registerSDKListener(listener);

        // Made before the SDK can call back, because onBridgeConnected writes the new address and
        // MAC through hud.
        hud=new HueData(myContext);


        //Get last connected ip and api key
        String lastIpAddress =   hud.getLastConnectedIPAddress();
        String username = hud.getUsername();


        String status;
            // With no stored address there is nothing to reconnect to, so the task returns
            // "firstboot" and removes the listener.
            if (lastIpAddress != null && !lastIpAddress.equals("")) {
            PHAccessPoint lastAccessPoint = new PHAccessPoint();
                // set each last connected bridge ip and api key
            lastAccessPoint.setIpAddress(lastIpAddress);
            lastAccessPoint.setUsername(username);
            //If not connected to a bridge, last access point connects
            if (!phHueSDK.isAccessPointConnected(lastAccessPoint)) {
                // connect returns before the outcome is known; the listener later sets connect or
                // confailed.
                phHueSDK.connect(lastAccessPoint);
                // wait until the listener reports success or failure
                do{
                    if(connect){
                        break;
                    }
                    else if (confailed){
                        isConnected=false;
                        settingdata.setisBridgeConnected(connect);
                        phHueSDK.getNotificationManager().unregisterSDKListener(listener);
                        return "failed";
                    }
                } while (true);

            }
           //bridge connection available
            settingdata.setisBridgeConnected(true);
            // Also when connect was skipped, so no load leaves its listener behind.
            phHueSDK.getNotificationManager().unregisterSDKListener(listener);
            // Return values: "failed" on a reported error, "firstboot" with no stored address,
            // "success" on the first pass through this point, "connected" on later ones.
            if(isConnected) {//already connected once

                status="connected";
            }
            else{
                isConnected=true;//set flag for once connect bridge

                status="success";
            }
        } else {//no last connected bridge
            phHueSDK.getNotificationManager().unregisterSDKListener(listener);
            status ="firstboot";
        }
        return  status;//complete task
    }
    @Override
    protected void onStartLoading() {
        // Forces a fresh load every time loading starts; no earlier result is kept or reused.
        forceLoad();
    }

    private PHSDKListener listener = new PHSDKListener() {
        @Override
        public void onAccessPointsFound(List<PHAccessPoint> list) {
            //nothing
        }

        @Override
        public void onCacheUpdated(int i, PHBridge phBridge) {
            //nothing
        }

        @Override
        public void onBridgeConnected(PHBridge b) {

            phHueSDK.setSelectedBridge(b);
            // Heartbeat interval is in milliseconds, so 10000L means every 10 seconds.
            phHueSDK.enableHeartbeat(b, 10000L);
            // Stores the current time as the last heartbeat for this bridge address.
            phHueSDK.getLastHeartbeat().put(b.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());

            hud.setLastConnectedIPAddress(b.getResourceCache().getBridgeConfiguration().getIpAddress());
            hud.getUsername();
            hud.setConnectingIp(b.getResourceCache().getBridgeConfiguration().getIpAddress());
            hud.setConnectingMac(b.getResourceCache().getBridgeConfiguration().getMacAddress());
            // The listener removes itself before setting connect, so it gets no more callbacks
            // once the waiting loop is released.
            phHueSDK.getNotificationManager().unregisterSDKListener(this);

            connect=true;
        }

        @Override
        public void onAuthenticationRequired(PHAccessPoint accessPoint) {
            // A bridge asking for authentication starts push-link pairing; the wait loop keeps
            // polling until that ends in a connect or an error.
            phHueSDK.startPushlinkAuthentication(accessPoint);
        }

        @Override
        public void onConnectionResumed(PHBridge bridge) {
            //nothing
        }

        @Override
        public void onConnectionLost(PHAccessPoint accessPoint) {
            //nothing
        }

        @Override
        public void onError(int code, final String message) {
            // Only codes 22, 1, 1158, 46 and 1157 set confailed; any other code leaves the wait
            // loop running.
            if (code == 22) {
                Log.v(TAG, "No Connection");
                confailed=true;
            } else if (code == 1||code== 1158) {
                Log.v(TAG, "authentication_failed");
                confailed=true;
            }
            else if(code == 46){
                Log.v(TAG, "Bridge Not Responding");
                confailed=true;
            }
            else if(code == 1157){
                Log.v(TAG, "Bridge Not found");
                confailed=true;
            }
        }
    };
}

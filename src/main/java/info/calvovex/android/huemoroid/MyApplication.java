/*
 * Application object holding a lazily created PHHueSDK with its selected bridge and light list. It
 * also stores a long that MainActivity.alarmSet passes to its worker thread, and checks for Wi-Fi
 * and tablet layout.
 */
package info.calvovex.android.huemoroid;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;

import java.util.List;

public class MyApplication extends Application {

	private PHHueSDK phHueSDK;
	
	private PHBridge bridge;
	private List<PHLight> allLights;
	
	private long d;
	
	private static MyApplication instance;
	
    // インスタンスを返す
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }
    
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public boolean isConnectingWifi(Context context) {
		
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    // getActiveNetworkInfo gives null with no active network, which counts as no Wi-Fi.
	    if (info != null) {
	        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public boolean isTablet(Context context){
		return context.getResources().getBoolean(R.bool.isTablet); 
	}
	
	public Context getContext(){
		return getApplicationContext();
	}
	
	//phHueSDKのシングルトンを用意して返す
	public PHHueSDK setPHHueSDK(){
		
		// Created on first call; later calls return the same object.
		if(phHueSDK == null){
			phHueSDK = PHHueSDK.create();
		}
		return phHueSDK;
	}
	
	
	public List<PHLight> getPHLight(){
		// The bridge and lights are fetched only when this call creates the SDK; if setPHHueSDK
		// created it first, the fields are returned as they are.
		if(phHueSDK == null){
			phHueSDK = PHHueSDK.create();
			
			bridge = phHueSDK.getSelectedBridge();
			allLights = bridge.getResourceCache().getAllLights();
		}
		return allLights;
	}
	
	public PHBridge getPHBridge(){
		// The bridge is fetched only when this call creates the SDK.
		if(phHueSDK == null){
			phHueSDK = PHHueSDK.create();
			
			bridge = phHueSDK.getSelectedBridge();
		}
		return bridge;
	}
	
	public void setd(long d){
		this.d = d;
	}
	
	/**
	 * The field is boxed to Long here and unboxed by alarmstart's long parameter.
	 */
	public Long getd(){
		return d;
	}
	
}

/*
 * Sends colours to the Hue lamps whose switch flag is set in the lamp selection store. Each preset
 * method loads a hue, saturation and brightness triple for settings id 1 and passes it to
 * colorChenge. colorChenge stores the triple in the static h, s and v, pushes it to each
 * switched-on lamp, and retries on codes 46 and 901. getOldColorlist snapshots the last known
 * colour of every cached light, and updateOldColorlist writes such a snapshot back.
 * setMyApplication must be called before any method that reaches the bridge, because they all get
 * the SDK through the static myapp.
 */
package info.calvovex.android.huemoroid.Hue;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import de.greenrobot.daoexample.LampSerect;

import info.calvovex.android.huemoroid.MyApplication;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.LampSerectDB;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LampColorChange {
	private LampSerectDB setting;
	/**
	 * Delay in milliseconds before a failed lamp update is sent again.
	 */
	private static final long WEIT_TIME =500;
	/**
	 * Static and shared by all instances. They hold the last colour requested through colorChenge,
	 * and colorChenge's retry re-sends these values to the lamp that failed.
	 */
	private static int h, s, v;
	/**
	 * Uses the application singleton directly rather than myapp, then opens the lamp selection
	 * store whose switch flags decide which lamps get updated.
	 */
	public LampColorChange(Context context){
		MyApplication.getInstance().setPHHueSDK();
		setting = new LampSerectDB(context);


	}

	/**
	 * getOldColorlist, updateOldColorlist and colorChenge all dereference this, so they throw a
	 * NullPointerException until setMyApplication has run.
	 */
	private static MyApplication myapp;

	public static void setMyApplication(MyApplication myapp) {
		LampColorChange.myapp = myapp;
	}

	//作業時間用の色にする。
	public void workingColor(Context context){
		ColorSettingDB colorSettingDB = new ColorSettingDB(context);
		// The array holds hue, saturation and brightness in that order, which is the order
		// colorChenge takes them.
		int[] color = colorSettingDB.getColorWorking(1L);
		colorChenge(color[0],color[1], color[2]);
	}

	//集中時間終了用の色にする。
	public void overconcentrationColor(Context context){
		ColorSettingDB colorSettingDB = new ColorSettingDB(context);
		int[] color = colorSettingDB.getColorOverconcentration(1L);
		colorChenge(color[0],color[1], color[2]);
	}

	//短休憩時用の色にする。
	public void siestaColor(Context context){
		ColorSettingDB colorSettingDB = new ColorSettingDB(context);
		int[] color = colorSettingDB.getColorSiesta(1L);
		colorChenge(color[0],color[1], color[2]);
	}

	//長休憩時用の色にする。
	public void longsiestaColor(Context context){
		ColorSettingDB colorSettingDB = new ColorSettingDB(context);
		int[] color = colorSettingDB.getColorLongSiesta(1L);
		colorChenge(color[0],color[1], color[2]);
	}

	//選択設定の色にする。
	public void previewColor(Context context, int[] hsv){
		// hsv must hold at least three values, in hue, saturation, brightness order.
		colorChenge(hsv[0],hsv[1],hsv[2]);
	}
	/**
	 * Builds one HSV per cached light, in cache order, from each light's last known state;
	 * updateOldColorlist depends on that order to restore them.
	 */
	public ArrayList<HSV> getOldColorlist(){
		PHHueSDK phHueSDK = myapp.setPHHueSDK();
		PHBridge bridge = phHueSDK.getSelectedBridge();

		//Get all Lights
		List<PHLight> allLights = bridge.getResourceCache().getAllLights();

		ArrayList<HSV> colors = new ArrayList<HSV>();

		for(PHLight light : allLights){
			int h = light.getLastKnownLightState().getHue();
			int s = light.getLastKnownLightState().getSaturation();
			int v = light.getLastKnownLightState().getBrightness();
			HSV hsv = new HSV(h,s,v);
			colors.add(hsv);
		}
		return colors;
	}
	/**
	 * Writes a snapshot from getOldColorlist back, but only to switched-on lamps. Lamp id n is
	 * matched to position n-1 in both the cache list and hsvlists, so both lists must follow the
	 * same order and be long enough, or get throws IndexOutOfBoundsException.
	 */
	public void updateOldColorlist(final ArrayList<HSV> hsvlists){
		PHHueSDK phHueSDK = myapp.setPHHueSDK();
		PHBridge bridge = phHueSDK.getSelectedBridge();

		//Get all Lights
		List<PHLight> allLights = bridge.getResourceCache().getAllLights();

		List<LampSerect> lamps = setting.getLampList();

		for(LampSerect lamp : lamps){
			if(lamp.getSwich()){

				PHLight light = allLights.get((int)(lamp.getId()-1));
				HSV hsv = hsvlists.get((int)(lamp.getId()-1));

				PHLightState lightState = new PHLightState();
				lightState.setHue(hsv.getHue());
				lightState.setSaturation(hsv.getSaturation());
				lightState.setBrightness(hsv.getBrightness());

				// The listener passes itself to the retry, so each repeated 46 or 901 schedules
				// another attempt. Unlike colorChenge, this retry re-sends the same snapshot
				// state, not the static h, s and v.
				bridge.updateLightState(light, lightState, new PHLightListener(){

					@Override
					public void onStateUpdate(Hashtable<String, String> arg0, List<PHHueError> arg1) {

					}

					@Override
					public void onError(int errorCode, String message) {
						switch(errorCode){
						case 46:
						case 901: //少し待ってから色変更を再試行
							// A no-argument Handler binds to the Looper of the thread running
							// onError, so that thread must have one.
							Handler handler = new Handler();
							final PHLightListener retry = this;
							handler.postDelayed(new Runnable() {						
								@Override
								public void run() {
									bridge.updateLightState(light, lightState, retry);
								}
							}, WEIT_TIME);
							break;
						}
					}

					@Override
					public void onSuccess() {

					}
				});}
		}
	}
	//選択されたランプの色を変更する
	private void colorChenge(int hue, int saturation, int brightness){
		// Pushes one colour to every switched-on lamp, mapping lamp id n to position n-1 of the
		// cached light list; lamps that are switched off keep their colour.
		PHHueSDK phHueSDK = myapp.setPHHueSDK();
		PHBridge bridge = phHueSDK.getSelectedBridge();

		//Get all Lights
		List<PHLight> allLights = bridge.getResourceCache().getAllLights();

		//Get Light Lists
		List<LampSerect> lamps = setting.getLampList();
		h=hue;
		s=saturation;
		v=brightness;

		for(LampSerect lamp : lamps){
			if(lamp.getSwich()){
				PHLight light = allLights.get((int)(lamp.getId()-1));
				PHLightState lightState = new PHLightState();
				lightState.setHue(hue);
				lightState.setSaturation(saturation);
				lightState.setBrightness(brightness);

				bridge.updateLightState(light, lightState, new PHLightListener(){

					@Override
					public void onStateUpdate(Hashtable<String, String> arg0, List<PHHueError> arg1) {

					}

					@Override
					public void onError(int errorCode, String message) {
						switch(errorCode){
						case 46:
						// Codes 46 and 901 are retried after WEIT_TIME (500 ms), to the lamp that
						// failed only.
						case 901: //少し待ってから色変更を再試行
							Log.v("LampColorChange","onError :" + message +"reconect");
							Handler handler = new Handler();
							final PHLightListener retry = this;
							handler.postDelayed(new Runnable() {						
								@Override
								public void run() {
									// The retry reloads the colour from the static fields when it
									// runs. If colour A fails and colour B is requested within the
									// 500 ms, this retry sends B.
									lightState.setHue(h);
									lightState.setSaturation(s);
									lightState.setBrightness(v);
									bridge.updateLightState(light, lightState, retry);
								}
							}, WEIT_TIME);
							break;
						}

						// Also reached after a retried code, because break only leaves the switch.
						// Other codes are logged and never retried.
						Log.v("LampColorChange","onError :" + errorCode + message);
						Log.v("LampColorChange","h : " + h + " s : " + s + " v : " + v );
					}

					@Override
					public void onSuccess() {

					}
				});}
		}

	}
}

/*
 * Lets the user find Hue bridges on the local network, pick one from a list and connect to it, and
 * returns RESULT_OK to the caller once a connection succeeds. onCreate shows a searching
 * animation, registers one of two SDK listeners chosen by the FROM extra, and starts a bridge
 * search on a background thread. Search results arrive through the listener and are posted to the
 * UI thread, which swaps in the list layout and stops the progress UI. Tapping an entry connects
 * to that access point; the listener then either finishes the activity or opens
 * PushlinkAuthenticationActivity when the bridge asks for authentication.
 */
package info.calvovex.android.huemoroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import info.calvovex.android.huemoroid.data.HueData;
import info.calvovex.android.huemoroid.dialog.MessageProgressDialogFragment;
import info.calvovex.android.huemoroid.dialog.NormalProgressDialog;
import info.calvovex.android.huemoroid.util.StringData;
import info.calvovex.android.huemoroid.widget.AccessPointListAdapter;
import info.calvovex.android.huemoroid.widget.BridgeSerchingAnimation;

import java.util.List;

public class HuemoroidFirstBootActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
	public static final String TAG = "huemoroidFirstBoot";
	public static final String FROM = "from";
	/**
	 * Values of the FROM extra. FIRSTBOOT selects firstbootListener and keeps the plain action
	 * bar; SETTING, which is also the default, adds the settings icon, title and up button.
	 */
	public static final int FIRSTBOOT = 101;
	public static final int SETTING = 102;
	/**
	 * Result code set only when back is pressed in FIRSTBOOT mode, so the caller can tell that
	 * case apart from RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_FINISHED = 999;
	/**
	 * Extra keys that carry the access point's MAC and IP to PushlinkAuthenticationActivity.
	 */
	public static final String SERECT_MAC = "smac";
	public static final String SERECT_IP = "sip";
	/**
	 * Request code for the pushlink activity, matched in onActivityResult.
	 */
	private static final int PUSHLINKAUTHENTICATION = 2;
	private ListView accessPointList;
	private AccessPointListAdapter adapter;
	private PHHueSDK phHueSDK;
	private PHSDKListener listener;
	private NormalProgressDialog progress;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	public static String appname;
	public static PHBridge bridge = null;
	public HueData hud;
	public int from;
	private ImageView imageView;
	private BridgeSerchingAnimation animation;
	/**
	 * Set true by a list tap and cleared when the connect dialog is dismissed by a key or a
	 * refresh search starts; settingListener reads it to decide whether a resumed connection
	 * counts as success.
	 */
	private boolean listItemClicked = false;
	private MessageProgressDialogFragment messageDialog = null;

	/**
	 * Runs off the UI thread, both from onCreate and from pull-to-refresh; clearing the flag first
	 * means a resume seen during a refresh is not taken as the user's pick.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			listItemClicked = false;
			BridgeSearch();
		}
	};

	private SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A new thread is made for each refresh, so the search call never runs on the UI
			// thread.
			Thread thread = new Thread(runnable);
			thread.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.NormalTheme);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bridge_searching);
		// When the extra is missing the activity behaves as the settings screen.
		this.from = this.getIntent().getIntExtra(FROM, SETTING);
		// Must come after from is read, because getListener switches on it.
		this.listener = this.getListener();

		if(from == SETTING){
			this.getSupportActionBar().setIcon(R.drawable.bridge_setting);
			this.getSupportActionBar().setTitle(R.string.bridge_setting_title);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		this.imageView = (ImageView)this.findViewById(R.id.searchingView);
		this.animation = new BridgeSerchingAnimation(this.imageView);
		appname = this.getResources().getString(R.string.app_name);
		this.phHueSDK = PHHueSDK.create();

		// The SDK device name must be set before the listener is registered and any search begins.
		this.phHueSDK.setDeviceName(StringData.connectString(this.getApplicationContext()));
        this.phHueSDK.getNotificationManager().registerSDKListener(this.listener);
        // The adapter starts on the SDK's shared list of found access points; onAccessPointsFound
        // refills that same list and hands it to updateData.
        this.adapter = new AccessPointListAdapter(this.getApplicationContext(), this.phHueSDK.getAccessPointsFound());

        Thread thread = new Thread(this.runnable);
        thread.start();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, and starts the animation unless its view is
		// already gone.
		if(!this.animation.isNull()){
			this.animation.start();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean ret;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// In first-boot mode back sets RESULT_FINISHED; the default handling that follows
				// then finishes the activity, so the caller receives that code.
				if(this.from == FIRSTBOOT){
					Intent intent = new Intent();
					this.setResult(RESULT_FINISHED,intent);
				}
				ret = super.onKeyDown(keyCode, event);
				break;
			default :
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean ret;
		switch (item.getItemId()) {
			// The up button is only enabled in SETTING mode, and pressing it finishes without
			// setting a result.
			case android.R.id.home:
				finish();
				ret = true;
				break;
			default :
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters so the SDK stops calling back into a destroyed activity.
		if(this.listener != null){
			this.phHueSDK.getNotificationManager().unregisterSDKListener(this.listener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The flag is set before connecting so settingListener can treat a later resume as the
		// user's choice. hud is assigned only here, and the connect callbacks write the connected
		// bridge's addresses into it. A bridge that is already selected and has an IP gets its
		// heartbeat turned off and is disconnected before the new access point is connected.
		this.listItemClicked = true;
		this.startConnectDialog();
		this.hud = new HueData(this.getApplicationContext());
		PHAccessPoint ap = (PHAccessPoint) adapter.getItem(position);
        ap.setUsername(this.hud.getUsername());
        PHBridge connectBridge = this.phHueSDK.getSelectedBridge();
        if (connectBridge != null) {

            String connectIp = connectBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
            if (connectIp != null) {
                this.phHueSDK.disableHeartbeat(connectBridge);
                this.phHueSDK.disconnect(connectBridge);
            }
       }
       // Returns at once; the outcome comes back later through onBridgeConnected,
       // onAuthenticationRequired or onError.
       this.phHueSDK.connect(ap);
	}

	/**
	 * FIRSTBOOT maps to firstbootListener and any other value maps to settingListener. Both are
	 * field initialisers, so they are already set when onCreate calls this.
	 */
	private PHSDKListener getListener(){
		PHSDKListener listener;
		switch(this.from){
			case FIRSTBOOT:
				listener = this.firstbootListener;
				break;
			default:
				listener = this.settingListener;
		}
		return listener;
	}

	/**
	 * Swaps the searching layout for the list layout only once, guarded by the null check, so
	 * later results just refresh the adapter. mSwipeRefreshLayout is assigned only here, which is
	 * why each UI runnable calls this before stopProgressUI.
	 */
	public void setListview(){
		if(this.accessPointList == null){
			this.setContentView(R.layout.bridgelist);
			this.accessPointList = (ListView) findViewById(R.id.bridgelistView);
	        this.accessPointList.setOnItemClickListener(this);
	        this.accessPointList.setAdapter(this.adapter);
	        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
			this.mSwipeRefreshLayout.setColorScheme(R.color.color1,R.color.color2,R.color.color3,R.color.color4);
			this.mSwipeRefreshLayout.setOnRefreshListener(this.refresh);
		}
	}

	private void startConnectDialog(){
		this.messageDialog = new MessageProgressDialogFragment();
		this.messageDialog.setMessage(this.getString(R.string.progress_Message_Bridge));
		// A key press while the dialog shows drops the reference and clears the flag, and returns
		// true to consume the key. The SDK connect itself is not cancelled.
		this.messageDialog.setOnKeyDownListener(new MessageProgressDialogFragment.OnKeyDownListener(){
			@Override
			public boolean onKeyDown(){
				if(HuemoroidFirstBootActivity.this.messageDialog != null){
					HuemoroidFirstBootActivity.this.messageDialog = null;
					HuemoroidFirstBootActivity.this.listItemClicked = false;
				}
				return true;
			}
		});
		this.messageDialog.show(this.getSupportFragmentManager(),TAG);
	}

	/**
	 * Called from SDK callbacks that may fire after state is saved; dismissAllowingStateLoss does
	 * not throw in that case. Safe to call when no dialog is open.
	 */
	private void stopConnectDialog(){
		if(this.messageDialog != null){
			this.messageDialog.dismissAllowingStateLoss();
			this.messageDialog = null;
		}
	}

	/**
	 * Stops and removes the searching animation once. It then dismisses the progress dialog if one
	 * is held, and otherwise turns off the swipe indicator.
	 */
	private void stopProgressUI(){
		if(!this.animation.isNull()){
			this.animation.stop();
			this.animation.remove();
		}
		if(this.progress != null){
			this.progress.dismiss();
			this.progress = null;
		}else{
			this.mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * First search uses the two-flag form; if that returns nothing, onAccessPointsFound retries
	 * with the three-flag form and only its last flag set.
	 */
	private void BridgeSearch(){
		PHBridgeSearchManager sm = (PHBridgeSearchManager) this.phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
        sm.search(true, true);
	}

	private PHSDKListener firstbootListener = new PHSDKListener() {
		@Override
		public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
            // Non-empty results replace the SDK's list, and the UI is updated on the UI thread. On
            // a null or empty list below Gingerbread nothing is retried, so the animation keeps
            // running.
            if (accessPoint != null && accessPoint.size() > 0) {
                HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound().clear();
                HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound().addAll(accessPoint);
                HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable() {
						public void run() {
		                    	HuemoroidFirstBootActivity.this.setListview();
								HuemoroidFirstBootActivity.this.adapter.updateData(HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound());
								HuemoroidFirstBootActivity.this.stopProgressUI();
						}
	            });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    				PHBridgeSearchManager sm = (PHBridgeSearchManager) HuemoroidFirstBootActivity.this.phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
    				sm.search(false, false, true);
                }
            }
		}

		@Override
		public void onError(int code, final String message) {
			// Every error closes the connect dialog. Code 22 is only logged, 1 and 1158 are
			// ignored, and 46 and 1157 show a toast, empty the list and stop the progress UI. Any
			// other code does nothing more.
			HuemoroidFirstBootActivity.this.stopConnectDialog();
			// Hue SDK error codes: 22 no connection, 46 bridge not responding, 1157 bridge not found
			if(code == 22){
				Log.v(TAG, "No Connection");
			}else if(code != 1 && code != 1158){
				if(code == 46){
					Log.v(TAG, "Bridge Not Responding . . . ");
					HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								HuemoroidFirstBootActivity.this.setListview();
								Toast.makeText(HuemoroidFirstBootActivity.this,R.string.not_found_Bridge_Message,Toast.LENGTH_LONG).show();
								HuemoroidFirstBootActivity.this.adapter.clear();
								HuemoroidFirstBootActivity.this.stopProgressUI();
							}
					});
				}else if(code == 1157){
					Log.v(TAG, "Bridge Not Found");
					HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								HuemoroidFirstBootActivity.this.setListview();
								Toast.makeText(HuemoroidFirstBootActivity.this,R.string.not_found_Bridge_Message,Toast.LENGTH_LONG).show();
								HuemoroidFirstBootActivity.this.adapter.clear();
								HuemoroidFirstBootActivity.this.stopProgressUI();
							}
					});
				}
			}
		}

		@Override
		public void onBridgeConnected(PHBridge connectedBridge) {
			// Marks the bridge as selected, with a heartbeat every 10000 ms and a last-heartbeat
			// time stored under its IP. It saves the IP and MAC to HueData, then returns RESULT_OK
			// and finishes.
			HuemoroidFirstBootActivity.this.phHueSDK.setSelectedBridge(connectedBridge);
			HuemoroidFirstBootActivity.this.phHueSDK.enableHeartbeat( connectedBridge, 10000L);
			HuemoroidFirstBootActivity.this.phHueSDK.getLastHeartbeat().put(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
			HuemoroidFirstBootActivity.this.hud.setLastConnectedIPAddress(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
			HuemoroidFirstBootActivity.this.hud.getUsername();
			HuemoroidFirstBootActivity.this.hud.setConnectingIp(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
			HuemoroidFirstBootActivity.this.hud.setConnectingMac(connectedBridge.getResourceCache().getBridgeConfiguration().getMacAddress());
			Intent intent = new Intent();
			HuemoroidFirstBootActivity.this.setResult(RESULT_OK,intent);
			// Resets the pushlink activity's static flag before leaving, so it starts fresh next
			// time.
			PushlinkAuthenticationActivity.finishstop = false;
			HuemoroidFirstBootActivity.this.stopConnectDialog();
			HuemoroidFirstBootActivity.this.finish();
		}

		@Override
		public void onAuthenticationRequired(PHAccessPoint accessPoint) {
			// Starts pushlink authentication in the SDK, then opens the activity with the bridge's
			// MAC, IP and this screen's action-bar title. The connect dialog is closed first so it
			// does not stay over the new screen.
			HuemoroidFirstBootActivity.this.phHueSDK.startPushlinkAuthentication(accessPoint);
	        Intent intent = new Intent(HuemoroidFirstBootActivity.this, PushlinkAuthenticationActivity.class);
	        intent.putExtra(SERECT_MAC, accessPoint.getMacAddress());
	        intent.putExtra(SERECT_IP, accessPoint.getIpAddress());
	        intent.putExtra(PushlinkAuthenticationActivity.TITLE,HuemoroidFirstBootActivity.this.getSupportActionBar().getTitle());
	        HuemoroidFirstBootActivity.this.stopConnectDialog();
	        HuemoroidFirstBootActivity.this.startActivityForResult(intent,PUSHLINKAUTHENTICATION);
		}

		@Override
		public void onConnectionResumed(PHBridge bridge) {
	    	// Only acts while the activity is not finishing. It refreshes the heartbeat time and
	    	// removes every disconnected entry whose IP matches. The i-- keeps the next element
	    	// from being skipped: with two matches at indexes 0 and 1, removing index 0 moves the
	    	// second to 0, i goes to -1 and then back to 0, so it is checked.
	    	if(!HuemoroidFirstBootActivity.this.isFinishing()){
				HuemoroidFirstBootActivity.this.phHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
				for (int i = 0; i < HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().size(); i++) {
		            if (HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
		            	HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().remove(i--);
		            }
		        }
				HuemoroidFirstBootActivity.this.stopConnectDialog();
	    	}

		}

		@Override
		public void onConnectionLost(PHAccessPoint accessPoint) {
	    	// The contains check keeps the same access point from being listed twice.
	    	if (!HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
	    		HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().add(accessPoint);
	        }

		}

		@Override
		public void onCacheUpdated(int arg0, PHBridge arg1) {

		}
	};

	/**
	 * Same as firstbootListener except onConnectionResumed, which can also finish with RESULT_OK.
	 */
	private PHSDKListener settingListener = new PHSDKListener() {
		@Override
		public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
            if (accessPoint != null && accessPoint.size() > 0) {
                HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound().clear();
                HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound().addAll(accessPoint);
                HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable() {
						public void run() {
		                    	HuemoroidFirstBootActivity.this.setListview();
								HuemoroidFirstBootActivity.this.adapter.updateData(HuemoroidFirstBootActivity.this.phHueSDK.getAccessPointsFound());
								HuemoroidFirstBootActivity.this.stopProgressUI();
						}
	            });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    				PHBridgeSearchManager sm = (PHBridgeSearchManager) HuemoroidFirstBootActivity.this.phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
    				sm.search(false, false, true);
                }
            }
		}

		@Override
		public void onError(int code, final String message) {
			HuemoroidFirstBootActivity.this.stopConnectDialog();
			// Hue SDK error codes: 22 no connection, 46 bridge not responding, 1157 bridge not found
			if(code == 22){
				Log.v(TAG, "No Connection");
			}else if(code != 1 && code != 1158){
				if(code == 46){
					Log.v(TAG, "Bridge Not Responding . . . ");
					HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								HuemoroidFirstBootActivity.this.setListview();
								Toast.makeText(HuemoroidFirstBootActivity.this,R.string.not_found_Bridge_Message,Toast.LENGTH_LONG).show();
								HuemoroidFirstBootActivity.this.adapter.clear();
								HuemoroidFirstBootActivity.this.stopProgressUI();
							}
					});
				}else if(code == 1157){
					Log.v(TAG, "Bridge Not Found");
					HuemoroidFirstBootActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								HuemoroidFirstBootActivity.this.setListview();
								Toast.makeText(HuemoroidFirstBootActivity.this,R.string.not_found_Bridge_Message,Toast.LENGTH_LONG).show();
								HuemoroidFirstBootActivity.this.adapter.clear();
								HuemoroidFirstBootActivity.this.stopProgressUI();
							}
					});
				}
			}
		}

		@Override
		public void onBridgeConnected(PHBridge connectedBridge) {
			HuemoroidFirstBootActivity.this.phHueSDK.setSelectedBridge(connectedBridge);
			HuemoroidFirstBootActivity.this.phHueSDK.enableHeartbeat( connectedBridge, 10000L);
			HuemoroidFirstBootActivity.this.phHueSDK.getLastHeartbeat().put(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
			HuemoroidFirstBootActivity.this.hud.setLastConnectedIPAddress(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
			HuemoroidFirstBootActivity.this.hud.getUsername();
			HuemoroidFirstBootActivity.this.hud.setConnectingIp(connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
			HuemoroidFirstBootActivity.this.hud.setConnectingMac(connectedBridge.getResourceCache().getBridgeConfiguration().getMacAddress());
			Intent intent = new Intent();
			HuemoroidFirstBootActivity.this.setResult(RESULT_OK,intent);
			PushlinkAuthenticationActivity.finishstop = false;
			HuemoroidFirstBootActivity.this.stopConnectDialog();
			HuemoroidFirstBootActivity.this.finish();
		}

		@Override
		public void onAuthenticationRequired(PHAccessPoint accessPoint) {
			HuemoroidFirstBootActivity.this.phHueSDK.startPushlinkAuthentication(accessPoint);
	        Intent intent = new Intent(HuemoroidFirstBootActivity.this, PushlinkAuthenticationActivity.class);
	        intent.putExtra(SERECT_MAC, accessPoint.getMacAddress());
	        intent.putExtra(SERECT_IP, accessPoint.getIpAddress());
	        intent.putExtra(PushlinkAuthenticationActivity.TITLE,HuemoroidFirstBootActivity.this.getSupportActionBar().getTitle());
	        HuemoroidFirstBootActivity.this.stopConnectDialog();
	        HuemoroidFirstBootActivity.this.startActivityForResult(intent,PUSHLINKAUTHENTICATION);
		}

		@Override
		public void onConnectionResumed(PHBridge bridge) {
	    	// Filtering of the disconnected list works as in firstbootListener, including the i--
	    	// step.
	    	if(!HuemoroidFirstBootActivity.this.isFinishing()){
				HuemoroidFirstBootActivity.this.phHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
				for (int i = 0; i < HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().size(); i++) {
		            if (HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
		            	HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().remove(i--);
		            }
		        }
				// When a tap is pending and no refresh is running, a resumed connection is taken
				// as success: the IP and MAC are saved and the activity finishes with RESULT_OK.
				// The flag is only true after a list tap, and that list exists only once
				// setListview has set mSwipeRefreshLayout; && skips isRefreshing when the flag is
				// false.
				if(HuemoroidFirstBootActivity.this.listItemClicked && !HuemoroidFirstBootActivity.this.mSwipeRefreshLayout.isRefreshing()){
					HuemoroidFirstBootActivity.this.hud.setConnectingIp(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
					HuemoroidFirstBootActivity.this.hud.setConnectingMac(bridge.getResourceCache().getBridgeConfiguration().getMacAddress());
					Intent intent = new Intent();
					HuemoroidFirstBootActivity.this.setResult(RESULT_OK,intent);
					PushlinkAuthenticationActivity.finishstop = false;
					HuemoroidFirstBootActivity.this.stopConnectDialog();
					HuemoroidFirstBootActivity.this.finish();
				}
	    	}

		}

		@Override
		public void onConnectionLost(PHAccessPoint accessPoint) {
	    	if (!HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
	    		HuemoroidFirstBootActivity.this.phHueSDK.getDisconnectedAccessPoint().add(accessPoint);
	        }

		}

		@Override
		public void onCacheUpdated(int arg0, PHBridge arg1) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a cancelled pushlink screen is handled here, by resetting its static flag. Other
		// results are ignored, because success reaches this activity through onBridgeConnected.
		if(requestCode == PUSHLINKAUTHENTICATION && resultCode == RESULT_CANCELED){
			PushlinkAuthenticationActivity.finishstop = false;
		}
	}
}

package info.calvovex.android.huemoroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import info.calvovex.android.huemoroid.widget.PushlinkAuthenticationAnimation;

import java.util.List;

/*
 * This activity takes care of performing Pushlink authentication
 */
public class PushlinkAuthenticationActivity extends ActionBarActivity {

	/**
	 * Intent extra key whose value is shown as the action bar title.
	 */
	public static final String TITLE = "title";
	public static final String TAG = "PushlinkAuthentication";


	private PHHueSDK phHueSDK;
	private boolean isDialogShowing = false;

	private PushlinkAuthenticationAnimation animation;
	public static volatile boolean finishstop;


	/*
	 * onCreate: initialize Hue SDK and register PushLink Listener
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushlink_animation);

		phHueSDK = PHHueSDK.getInstance();

		// Static and reset on every create, so a back press seen by an earlier instance cannot end
		// this one at once.
		finishstop = true;
		
		Intent intent = getIntent();
		TextView mac = (TextView) findViewById(R.id.pushlink_mac);
		mac.setText(intent.getStringExtra(HuemoroidFirstBootActivity.SERECT_MAC));
		TextView ip = (TextView) findViewById(R.id.pushlink_ip);
		ip.setText(intent.getStringExtra(HuemoroidFirstBootActivity.SERECT_IP));

		getSupportActionBar().setTitle(intent.getCharSequenceExtra(TITLE));

		ImageView wave = (ImageView) findViewById(R.id.wave);
		ImageView hand = (ImageView) findViewById(R.id.hand);
		animation = new PushlinkAuthenticationAnimation(wave, hand);


		// Register Pushlink Authentication listener (see below)
		phHueSDK.getNotificationManager().registerSDKListener(listener);
		// Started after the listener is registered. The activity then closes only once the back
		// key clears finishstop.
		intentFinish();
	}	


	/*
	 * onWindowFocusChanged -> start animation
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs when focus is gained and when it is lost, so start() can be called more than once.
		animation.start();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}


	/*
	 * onStop: unregister Pushlink listener
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Remove Pushlink listener
		phHueSDK.getNotificationManager().unregisterSDKListener(listener);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove Pushlink listener
		if(listener!=null) {
			phHueSDK.getNotificationManager().unregisterSDKListener(listener);
		}
	}

	/*
	 *  SDK Listener: handles SDK events (pushlink timeout, etc.)
	 */

	private PHSDKListener listener = new PHSDKListener() {
		@Override
		public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
		}

		@Override
		public void onAuthenticationRequired(PHAccessPoint accessPoint) {

		}

		/* Called when a button is not pressed on the bridge. Display error.
		 */
		@Override
		public void onError(int code, final String message) {

			switch (code) {
			case 101:
				// No connection has been established, ignore this.
				break;

			case 1158:
				// Pushlink button not pressed
				if (!isDialogShowing) {
					isDialogShowing = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							animation.stop();
							AlertDialog.Builder dialog = new AlertDialog.Builder(PushlinkAuthenticationActivity.this);
							dialog.setMessage(getString(R.string.authentication_failed))
							.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							AlertDialog d = dialog.create();
							// Not cancelable, so OK, which calls finish(), is the only way to
							// dismiss it.
							d.setCancelable(false);
							d.show();
							animation.remove();	


						}
					});

				}
				break;
			}
		}

		@Override
		public void onBridgeConnected(PHBridge phBridge) {
		}

		@Override
		public void onCacheUpdated(int arg0, PHBridge bridge) {
		}

		@Override
		public void onConnectionLost(PHAccessPoint arg0) {

		}

		@Override
		public void onConnectionResumed(PHBridge arg0) {

		}
	};

	//戻るボタンが押されるまで待ってからアクティビティを終了する
	public void intentFinish(){
		Thread test = new Thread(new Runnable() {

			@Override
			public void run(){


				// Spins until onKeyDown or a connected bridge sets finishstop to false, or this
				// activity is destroyed. finish() is then called from this background thread.
				while(finishstop && !isDestroyed()){
				}
				finish();

			}
		});
		test.start();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = true; 
		switch(keyCode) { 
		case KeyEvent.KEYCODE_BACK: //戻るボタンが押された場合
			// The back key skips super here, so the activity closes only through the waiting
			// thread started in intentFinish().
			finishstop=false;
			result = true; 
			break; 
		default: 
			result = super.onKeyDown(keyCode, event); 
			break; 
		} 
		return result; 
	} 

}

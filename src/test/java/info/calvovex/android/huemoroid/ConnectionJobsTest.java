/*
 * Drives MainActivity, HuemoroidFirstBootActivity and PushlinkAuthenticationActivity through
 * Robolectric against the local bridge that AppTestBase starts, checking dialogs, started intents,
 * the stored address and the lamp table. The app connects on its own threads, so each step waits
 * with waitFor until the screen shows the expected state. The test builds each started screen
 * itself and hands its result back to the caller with receiveResult. Later tests run
 * AsyncBridgeConnection.loadInBackground on a worker thread and send SDK error codes straight to
 * the notification manager, to pin down which codes end a wait or empty a list. Heard records SDK
 * callbacks as strings for counting, and every SilentBridge is kept in silentBridges and closed
 * after the test.
 */
package info.calvovex.android.huemoroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;
import com.philips.lighting.model.PHBridge;

import de.greenrobot.daoexample.LampSerect;
import info.calvovex.android.huemoroid.data.HueData;
import info.calvovex.android.huemoroid.data.LampSerectDB;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.dialog.ConectFailedDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HueBridgeStandIn;

/**
 * The connection jobs as a user runs them (start and reconnect, connection failure, first boot,
 * push-link, bridge settings), then the rules they rest on.
 */
public class ConnectionJobsTest extends AppTestBase {

	/**
	 * The MAC address the bridge reports; the main screen, the search list rows and the push-link
	 * screen are all checked against it.
	 */
	private static final String MAC = "00:17:88:0a:bc:de";

	/**
	 * Each SilentBridge adds itself here in its constructor, so one that a failing test left open
	 * is still closed.
	 */
	private final List<SilentBridge> silentBridges = new ArrayList<SilentBridge>();

	@After
	public void closeSilentBridges() throws Exception {
		for (SilentBridge s : silentBridges) {
			s.close();
		}
	}

	@Test
	public void startConnectsToTheStoredBridgeAndFillsTheLampTable() throws Exception {
		// The bridge knows the app's username and its address is stored, so MainActivity's start
		// connects directly without a search or push-link.
		storeKnownBridge();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitForMainScreen(first.get(), bridge.getAddress());
		// progressSince(0) takes the last ProgressDialog shown in the whole test; since the
		// connection is done, it must already be dismissed.
		ProgressDialog progress = progressSince(0);
		assertEquals(context.getString(R.string.progress_Message_Bridgecon), shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		assertEquals(MAC, ((TextView) first.get().findViewById(R.id.pushlink_mac)).getText().toString());
		// The bridge has three lights, and the first connection writes each of them into the lamp
		// table switched on.
		assertEquals("Hue Lamp 1:true Hue Lamp 2:true Hue Lamp 3:true", lamps());

		// the user switches lamp 2 off; the app starts again later, in a new process
		new LampSerectDB(context).updateSwich(2L, false);
		// Destroying the activity and clearing the SDK's listeners, heartbeats and singleton acts
		// like a process restart, while the lamp table in the database stays.
		first.pause().stop().destroy();
		quietSdk();
		clearStatic(PHHueSDK.class, "instance");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForMainScreen(again, bridge.getAddress());
		// Lamp 2 is still false: reconnecting must not overwrite a switch already stored for a
		// known lamp.
		assertEquals("Hue Lamp 1:true Hue Lamp 2:false Hue Lamp 3:true", lamps());
	}

	@Test
	public void failedConnectionOffersReconnectChangeBridgeAndOk() throws Exception {
		storeKnownBridge();
		// The address is stored but nothing listens there, so the loader's connect fails and
		// MainActivity shows ConectFailedDialog under MainActivity.TAG.
		bridge.stop();
		MainActivity main = launchMain();
		AlertDialog failed = failedDialog(main);
		assertEquals(context.getString(R.string.connection_failed), shadowOf(failed).getMessage());
		assertEquals("Reconnect", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Change bridge", failed.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("OK", failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Change bridge starts the search screen without the FROM extra, unlike a first boot,
		// which passes FIRSTBOOT.
		click(failed, AlertDialog.BUTTON_NEUTRAL);
		IntentForResult search = next(main);
		assertEquals(HuemoroidFirstBootActivity.class.getName(), search.intent.getComponent().getClassName());
		assertFalse(search.intent.hasExtra(HuemoroidFirstBootActivity.FROM));

		// Each launchMain builds a new MainActivity; with the bridge still down, each shows the
		// failure dialog again.
		main = launchMain();
		click(failedDialog(main), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		// Reconnect while the bridge is still down: the progress dialog, then the failure again
		main = launchMain();
		failed = failedDialog(main);
		// Counting the dialogs shown before the click lets progressSince look only at dialogs that
		// the click caused.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(failed, AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = failedDialog(main);
		// The second failure must show a new dialog rather than leave the first one up.
		assertNotSame(failed, again);
		assertEquals(context.getString(R.string.progress_Message_Bridgecon), shadowOf(progressSince(dialogs)).getMessage());
		// the bridge is back: Reconnect connects
		bridge.start();
		click(again, AlertDialog.BUTTON_POSITIVE);
		waitForMainScreen(main, bridge.getAddress());
	}

	@Test
	public void firstBootSearchesListsAndConnectsToTheTappedBridge() throws Exception {
		// The bridge knows the username but no address is stored, so MainActivity starts the
		// search in first-boot mode.
		bridge.addUser(new HueData(context).getUsername());
		// back on the first search closes the app
		MainActivity main = launchMain();
		IntentForResult search = next(main);
		assertEquals(HuemoroidFirstBootActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(HuemoroidFirstBootActivity.FIRSTBOOT, search.intent.getIntExtra(HuemoroidFirstBootActivity.FROM, 0));
		ActivityController<HuemoroidFirstBootActivity> first = open(HuemoroidFirstBootActivity.class, search.intent);
		HuemoroidFirstBootActivity firstBoot = first.get();
		bridgeList(firstBoot, 1);
		back(firstBoot);
		assertTrue(firstBoot.isFinishing());
		assertEquals(HuemoroidFirstBootActivity.RESULT_FINISHED, shadowOf(firstBoot).getResultCode());
		// The test delivers RESULT_FINISHED to MainActivity itself; the main screen must finish
		// too, so back on the first search closes the app.
		shadowOf(main).receiveResult(search.intent, HuemoroidFirstBootActivity.RESULT_FINISHED, shadowOf(firstBoot).getResultIntent());
		assertTrue(main.isFinishing());
		first.pause().stop().destroy();

		// again, while no bridge answers the search: searching animation, then "not found"
		System.setProperty("hue.discovery.url", "http://" + new SilentBridge().address() + "/api/nupnp");
		main = launchMain();
		search = next(main);
		firstBoot = open(HuemoroidFirstBootActivity.class, search.intent).get();
		// The searching animation runs while the search is still going.
		assertTrue(((AnimationDrawable) firstBoot.findViewById(R.id.searchingView).getBackground()).isRunning());
		ListView list = bridgeList(firstBoot, 0);
		assertEquals(context.getString(R.string.not_found_Bridge_Message), ShadowToast.getTextOfLatestToast());
		// the bridge answers now: pulling the list down searches again and lists it
		System.setProperty("hue.discovery.url", bridge.getDiscoveryUrl());
		// The pull-down triggers a new search, which now reaches the bridge through the restored
		// discovery setting.
		pullDown(firstBoot);
		list = bridgeList(firstBoot, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(bridge.getAddress(), ((TextView) row.findViewById(R.id.accesspoint_ip)).getText().toString());
		assertEquals(MAC, ((TextView) row.findViewById(R.id.accesspoint_mac)).getText().toString());

		// The user is known to the bridge, so tapping the row connects without push-link: the
		// progress_Message_Bridge dialog, then RESULT_OK and the stored address.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf(list).performItemClick(0);
		waitForFinish(firstBoot);
		assertEquals(context.getString(R.string.progress_Message_Bridge), shadowOf(progressSince(dialogs)).getMessage());
		assertEquals(Activity.RESULT_OK, shadowOf(firstBoot).getResultCode());
		assertEquals(bridge.getAddress(), new HueData(context).getLastConnectedIPAddress());
		shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(firstBoot).getResultIntent());
		waitForMainScreen(main, bridge.getAddress());
		assertEquals("Hue Lamp 1:true Hue Lamp 2:true Hue Lamp 3:true", lamps());
	}

	/** Back, then no press for 30 s, then a press: the three ways off the push-link screen. */
	@Test
	public void pushlinkScreenWaitsForTheLinkButton() throws Exception {
		// No addUser here, so the bridge doesn't know this username and tapping the bridge opens
		// the push-link screen.
		String user = new HueData(context).getUsername();
		MainActivity main = launchMain();
		IntentForResult search = next(main);
		HuemoroidFirstBootActivity firstBoot = open(HuemoroidFirstBootActivity.class, search.intent).get();
		ListView list = bridgeList(firstBoot, 1);

		ActivityController<PushlinkAuthenticationActivity> pushlink = tapForPushlink(firstBoot, list);
		PushlinkAuthenticationActivity screen = pushlink.get();
		assertEquals(bridge.getAddress(), ((TextView) screen.findViewById(R.id.pushlink_ip)).getText().toString());
		assertEquals(MAC, ((TextView) screen.findViewById(R.id.pushlink_mac)).getText().toString());
		assertTrue(screen.findViewById(R.id.wave).getBackground() instanceof AnimationDrawable);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hand).getVisibility());
		// Back on the push-link screen finishes it and leaves the search screen open for the next
		// tap.
		back(screen);
		waitForFinish(screen);
		pushlink.pause().stop().destroy();

		// not pressed: after 30 s the "authentication failed" dialog, whose OK closes the screen
		pushlink = tapForPushlink(firstBoot, list);
		screen = pushlink.get();
		// Polls up to 40 s by hand because waitFor gives up after 10 s; the push-link wait takes
		// 30 s before the failure dialog replaces the progress dialog.
		long end = System.currentTimeMillis() + 40000;
		while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.authentication_failed), shadowOf(failed).getMessage());
		// The failure dialog's neutral button is its OK.
		click(failed, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
		pushlink.pause().stop().destroy();
		// its wait for the back key ends with it
		waitFor(() -> !pushlinkWaiting());

		// pressed: connected with the app's username, back on the connected main screen
		pushlink = tapForPushlink(firstBoot, list);
		// Once the link button is pressed the bridge accepts the username, and both the push-link
		// and search screens finish.
		bridge.pressLinkButton();
		waitForFinish(firstBoot);
		waitForFinish(pushlink.get());
		assertEquals(Activity.RESULT_OK, shadowOf(firstBoot).getResultCode());
		// The stored username is still the one the app offered before the push-link.
		assertEquals(user, new HueData(context).getUsername());
		shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(firstBoot).getResultIntent());
		waitForMainScreen(main, bridge.getAddress());
	}

	@Test
	public void bridgeSettingsPicksAnotherBridge() throws Exception {
		String user = storeKnownBridge();
		MainActivity main = launchMain();
		waitForMainScreen(main, bridge.getAddress());
		IntentForResult settings = openBridgeSettings(main);
		assertFalse(settings.intent.hasExtra(HuemoroidFirstBootActivity.FROM));
		ActivityController<HuemoroidFirstBootActivity> up = open(HuemoroidFirstBootActivity.class, settings.intent);
		HuemoroidFirstBootActivity screen = up.get();
		assertEquals(context.getString(R.string.bridge_setting_title), screen.getActionBar().getTitle());
		// In settings mode the action bar shows home-as-up, and the home item finishes the screen.
		assertTrue((screen.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		assertTrue(screen.isFinishing());
		up.pause().stop().destroy();
		// Up gives no result of its own here; the test hands RESULT_CANCELED to the main screen,
		// which must stay on the connected bridge.
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

		// A second bridge on its own port that knows the same user; picking it connects without
		// push-link and the main screen then shows its address. The finally block stops it even if
		// an assertion fails.
		HueBridgeStandIn other = new HueBridgeStandIn(0);
		other.addUser(user);
		other.start();
		try {
			System.setProperty("hue.discovery.url", other.getDiscoveryUrl());
			settings = openBridgeSettings(main);
			screen = open(HuemoroidFirstBootActivity.class, settings.intent).get();
			shadowOf(bridgeList(screen, 1)).performItemClick(0);
			waitForFinish(screen);
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			assertEquals(other.getAddress(), new HueData(context).getLastConnectedIPAddress());
			shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
			waitForMainScreen(main, other.getAddress());
		} finally {
			other.stop();
		}
	}

	/**
	 * The loader's four results, and which SDK error codes end its wait for the connection:
	 * 22, 1, 1158, 46 and 1157 do (result "failed"); others (101, 7) leave it waiting.
	 */
	@Test
	public void loaderResultsAndTheCodesThatEndItsWait() throws Exception {
		SettingData.getInstance(context);
		AsyncBridgeConnection loader = new AsyncBridgeConnection(context, "test");
		// With no stored address, loadInBackground returns "firstboot" at once, here on the test
		// thread.
		assertEquals("firstboot", loader.loadInBackground());
		storeKnownBridge();
		// The first load connects ("success"); a second load on the same loader, with the SDK
		// already connected, returns "connected".
		assertEquals("success", result(startLoad(loader)));
		assertEquals("connected", result(startLoad(loader)));

		bridge.stop();
		quietSdk();
		clearStatic(PHHueSDK.class, "instance");
		// A fresh SDK whose connect reaches nothing returns "failed".
		assertEquals("failed", result(startLoad(new AsyncBridgeConnection(context, "test"))));

		// Heard is registered to see the error 46 that follows each closed SilentBridge
		// connection.
		Heard heard = new Heard();
		PHNotificationManagerImpl manager = PHNotificationManagerImpl.getNotificationManager();
		manager.registerSDKListener(heard);
		for (int code : new int[] { 22, 1, 1158, 1157 }) {
			// a bridge that takes the connection and says nothing, so the loader waits
			SilentBridge silent = new SilentBridge();
			new HueData(context).setLastConnectedIPAddress(silent.address());
			AtomicReference<String> load = startLoad(new AsyncBridgeConnection(context, "test"));
			// Sending the code only after the bridge holds a socket ensures the loader is already
			// waiting on its connection.
			waitFor(() -> silent.held.size() > 0);
			if (code == 22) {
				// On the first pass only, codes 101 and 7 are sent first; after each, with the
				// looper idled for 200 ms, the load must still have no result.
				for (int other : new int[] { 101, 7 }) {
					manager.notifySDKError(other, "");
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(200);
					assertNull(load.get());
				}
			}
			manager.notifySDKError(code, "");
			assertEquals("code " + code, "failed", result(load));
			// let the silent bridge's connection end (error 46) before the next loader listens
			int before = heard.count("error 46");
			silent.close();
			waitFor(() -> heard.count("error 46") > before);
		}
	}

	/** Both search listeners (first boot, settings): 46 and 1157 empty the list, other codes don't. */
	@Test
	public void searchListenersClearTheListOnlyFor46And1157() throws Exception {
		PHNotificationManagerImpl manager = PHNotificationManagerImpl.getNotificationManager();
		// The same checks run for both FROM modes, each on a new search screen.
		for (int from : new int[] { HuemoroidFirstBootActivity.FIRSTBOOT, HuemoroidFirstBootActivity.SETTING }) {
			Intent intent = new Intent(context, HuemoroidFirstBootActivity.class).putExtra(HuemoroidFirstBootActivity.FROM, from);
			ActivityController<HuemoroidFirstBootActivity> search = open(HuemoroidFirstBootActivity.class, intent);
			HuemoroidFirstBootActivity screen = search.get();
			for (int code : new int[] { 46, 1157 }) {
				// The 46 pass emptied the list, so for 1157 a pull-down first searches again to
				// bring back the one row.
				if (code == 1157) {
					pullDown(screen);
				}
				ListView list = bridgeList(screen, 1);
				// None of these codes may touch the single row the search listed.
				for (int other : new int[] { 22, 1, 1158, 101 }) {
					manager.notifySDKError(other, "");
					shadowOf(Looper.getMainLooper()).idle();
					assertEquals("from " + from + " code " + other, 1, list.getCount());
				}
				// Clearing the toasts makes sure the not-found toast checked below came from this
				// code.
				ShadowToast.reset();
				manager.notifySDKError(code, "");
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("from " + from + " code " + code, 0, list.getCount());
				assertEquals(context.getString(R.string.not_found_Bridge_Message), ShadowToast.getTextOfLatestToast());
			}
			search.pause().stop().destroy();
		}
	}

	/**
	 * The SDK replacement's connect: a user the bridge doesn't know asks for authentication, no
	 * answer is error 46. Its search: the bridges found, or 1157 when nothing answers.
	 */
	@Test
	public void sdkConnectAndSearchReportWhatTheBridgeAnswers() throws Exception {
		Heard heard = new Heard();
		PHNotificationManagerImpl.getNotificationManager().registerSDKListener(heard);
		PHHueSDK sdk = PHHueSDK.create();
		PHAccessPoint point = new PHAccessPoint();
		point.setIpAddress(bridge.getAddress());
		point.setUsername("stranger");
		PHBridgeSearchManager searcher = (PHBridgeSearchManager) sdk.getSDKService(PHHueSDK.SEARCH_BRIDGE);

		// "stranger" was never added to the bridge, so connect reports authentication required
		// rather than connected.
		sdk.connect(point);
		waitFor(() -> heard.count("authentication required " + bridge.getAddress()) == 1);
		searcher.search(true, true);
		waitFor(() -> heard.count("found " + bridge.getAddress() + " " + MAC) == 1);
		bridge.stop();
		sdk.connect(point);
		waitFor(() -> heard.count("error 46") == 1);
		searcher.search(true, true);
		waitFor(() -> heard.count("error 1157") == 1);
		// Exactly four events: one per step, with no extra connected or error callback.
		assertEquals(4, heard.events.size());
	}

	// ---- helpers ----

	/** The SDK's listeners and heartbeats outlive a test: each test starts and ends without them. */

	/** Listens to the SDK like the app's listeners do, and writes down what it hears. */
	private static class Heard implements PHSDKListener {
		/**
		 * SDK callbacks add from other threads while the test reads, hence the synchronized list.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		int count(String event) {
			// Frequency iterates, which a synchronized list does not lock by itself, so it counts
			// a copy.
			return Collections.frequency(new ArrayList<String>(events), event);
		}

		public void onAccessPointsFound(List<PHAccessPoint> points) {
			for (PHAccessPoint p : points) {
				events.add("found " + p.getIpAddress() + " " + p.getMacAddress());
			}
		}

		/**
		 * Cache updates, resumed and lost connections are not recorded, so they never add to the
		 * counts.
		 */
		public void onCacheUpdated(int kind, PHBridge bridge) {
		}

		public void onBridgeConnected(PHBridge bridge) {
			events.add("connected");
		}

		public void onAuthenticationRequired(PHAccessPoint point) {
			events.add("authentication required " + point.getIpAddress());
		}

		public void onConnectionResumed(PHBridge bridge) {
		}

		public void onConnectionLost(PHAccessPoint point) {
		}

		public void onError(int code, String message) {
			events.add("error " + code);
		}
	}

	/** A bridge that takes connections and never answers. Closed after the test. */
	private class SilentBridge extends Thread {
		/**
		 * Port 0 picks a free port on loopback, with a backlog of 50.
		 */
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		/**
		 * Accepted sockets stay open and unanswered, so a client waits on them until close.
		 */
		final List<Socket> held = Collections.synchronizedList(new ArrayList<Socket>());

		/**
		 * The constructor registers the bridge for cleanup and starts accepting, so address() is
		 * ready to use at once.
		 */
		SilentBridge() throws IOException {
			silentBridges.add(this);
			start();
		}

		String address() {
			return "127.0.0.1:" + server.getLocalPort();
		}

		@Override
		public void run() {
			try {
				while (true) {
					held.add(server.accept());
				}
			} catch (IOException closed) {
				for (Socket s : held) {
					try {
						s.close();
					} catch (IOException e) {
						// gone already
					}
				}
			}
		}

		/** Stops taking connections and ends those it holds. */
		void close() throws IOException {
			server.close();
		}
	}

	/**
	 * loadInBackground blocks until the connection ends, so it runs on its own thread while the
	 * test idles the main looper; the reference stays null until it returns.
	 */
	private static AtomicReference<String> startLoad(final AsyncBridgeConnection loader) {
		final AtomicReference<String> result = new AtomicReference<String>();
		new Thread() {
			@Override
			public void run() {
				result.set(loader.loadInBackground());
			}
		}.start();
		return result;
	}

	private String result(final AtomicReference<String> load) throws Exception {
		waitFor(() -> load.get() != null);
		return load.get();
	}

	private MainActivity launchMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// Also gives the window focus, as a shown screen has.
		return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
	}

	private IntentForResult next(final Activity activity) throws Exception {
		final AtomicReference<IntentForResult> started = new AtomicReference<IntentForResult>();
		// Each getNextStartedActivityForResult call takes the intent off the queue; compareAndSet
		// keeps the first non-null one, and while only nulls come back the condition stays false.
		waitFor(() -> started.compareAndSet(null, shadowOf(activity).getNextStartedActivityForResult()) && started.get() != null);
		return started.get();
	}

	private ActivityController<PushlinkAuthenticationActivity> tapForPushlink(HuemoroidFirstBootActivity firstBoot, ListView list) throws Exception {
		shadowOf(list).performItemClick(0);
		IntentForResult pushlink = next(firstBoot);
		assertEquals(PushlinkAuthenticationActivity.class.getName(), pushlink.intent.getComponent().getClassName());
		return open(PushlinkAuthenticationActivity.class, pushlink.intent);
	}

	private IntentForResult openBridgeSettings(MainActivity main) throws Exception {
		// Home opens the drawer; its third item, at index 2, must be the bridge settings label
		// before it is tapped.
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		ListView drawer = (ListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer)).getChildAt(0);
		assertEquals(context.getString(R.string.title_section3), drawer.getAdapter().getItem(2));
		shadowOf(drawer).performItemClick(2);
		IntentForResult settings = next(main);
		assertEquals(HuemoroidFirstBootActivity.class.getName(), settings.intent.getComponent().getClassName());
		return settings;
	}

	/** Waits for the search screen's list of bridges to show with this many rows. */
	private ListView bridgeList(final Activity screen, final int rows) throws Exception {
		// The list view may not exist yet, hence the null check before its count.
		waitFor(() -> screen.findViewById(R.id.bridgelistView) != null
				&& ((ListView) screen.findViewById(R.id.bridgelistView)).getCount() == rows);
		return (ListView) screen.findViewById(R.id.bridgelistView);
	}

	/** Drags a finger down the bridge list, as a user pulls it to search again. */
	private static void pullDown(Activity screen) {
		View pull = screen.findViewById(R.id.swipe_refresh_widget);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Fourteen moves, y = 80, 120, … 600, then the up at 600, at event times up to 700 ms
		// after the down.
		for (int y = 80; y <= 600; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Whether a push-link screen's thread still waits for the back key. */
	private static boolean pushlinkWaiting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Any frame in a nested or anonymous class of PushlinkAuthenticationActivity
				// counts, on any thread.
				if (frame.getClassName().startsWith(PushlinkAuthenticationActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void back(Activity screen) {
		// Both key down and key up are sent, as a real key press sends both.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work that the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForFinish(final Activity screen) throws Exception {
		waitFor(() -> screen.isFinishing());
	}

	/** Waits for the connected main screen: the bridge's address shown, no dialog left. */
	private void waitForMainScreen(final MainActivity main, final String address) throws Exception {
		final TextView ip = (TextView) main.findViewById(R.id.pushlink_ip);
		// No fragment under MainActivity.TAG means no failure dialog is left on the main screen.
		waitFor(() -> ip.getText().toString().equals(address) && main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG) == null);
	}

	/** Waits for the "connection failed" dialog on the main screen. */
	private AlertDialog failedDialog(final MainActivity main) throws Exception {
		final AtomicReference<Dialog> shown = new AtomicReference<Dialog>();
		waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG);
			// Only a showing ConectFailedDialog counts; any other fragment under the tag keeps the
			// wait going.
			shown.set(f instanceof ConectFailedDialog ? ((DialogFragment) f).getDialog() : null);
			return shown.get() != null && shown.get().isShowing();
		});
		return (AlertDialog) shown.get();
	}

	/** The last progress dialog shown after the test's first n dialogs. */
	private static ProgressDialog progressSince(int n) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		ProgressDialog progress = null;
		// Dialogs before index n are skipped: with n = 3, the first three shown in the test are
		// ignored.
		for (Dialog d : shown.subList(n, shown.size())) {
			if (d instanceof ProgressDialog) {
				progress = (ProgressDialog) d;
			}
		}
		assertTrue("no progress dialog", progress != null);
		return progress;
	}

	/** The lamp table: "name:on" per row. */
	private String lamps() {
		StringBuilder all = new StringBuilder();
		for (LampSerect lamp : new LampSerectDB(context).getLampList()) {
			// A space goes only between rows, e.g. "Hue Lamp 1:true Hue Lamp 2:false".
			all.append(all.length() == 0 ? "" : " ").append(lamp.getLampName()).append(':').append(lamp.getSwich());
		}
		return all.toString();
	}
}

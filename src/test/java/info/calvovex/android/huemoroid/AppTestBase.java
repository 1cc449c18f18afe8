package info.calvovex.android.huemoroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatManager;
import com.philips.lighting.hue.sdk.notification.impl.PHNotificationManagerImpl;

import info.calvovex.android.huemoroid.data.HueData;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.timer.TimerViewMaster;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.HueBridgeStandIn;

/**
 * Runs each test on a fresh phone: Wi-Fi up, the bridge stand-in on loopback with the SDK's
 * discovery setting pointed at it, and the app's and the SDK's process-wide state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HueBridgeStandIn bridge;
	protected Context context;

	@Before
	public void startPhone() throws Exception {
		// These singletons outlive a test in the same JVM. Clearing them makes each test build
		// SettingData, TimerViewMaster and the SDK afresh, as a new process would.
		clearStatic(SettingData.class, "instance");
		clearStatic(TimerViewMaster.class, "instance");
		clearStatic(PHHueSDK.class, "instance");
		// Listeners and heartbeat timers left by an earlier test would otherwise still react to
		// this test's bridge and errors.
		quietSdk();
		// The flag is static, so a value set by an earlier push-link screen would carry over into
		// this test.
		PushlinkAuthenticationActivity.finishstop = false;
		context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi network, so anything asking ConnectivityManager sees
		// one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		bridge = new HueBridgeStandIn(0);
		bridge.start();
		System.setProperty("hue.discovery.url", bridge.getDiscoveryUrl());
	}

	@After
	public void stopPhone() throws Exception {
		// Runs again on teardown so this test's heartbeats cannot fire into the next test's setup.
		quietSdk();
		PushlinkAuthenticationActivity.finishstop = false;
		bridge.stop();
		System.clearProperty("hue.discovery.url");
	}

	/** Stores the stand-in as the last bridge, with a username it knows. */
	protected String storeKnownBridge() {
		HueData hud = new HueData(context);
		String user = hud.getUsername();
		bridge.addUser(user);
		hud.setLastConnectedIPAddress(bridge.getAddress());
		return user;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, because the condition often waits on background threads
		// that idling the looper alone does not run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs work posted to the main thread first, so results handed back through the main
			// looper are visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Gives background threads time between checks. At 20 ms, a 10 s wait is about 500
			// rounds.
			Thread.sleep(20);
		}
	}

	/** Drops the SDK's registered listeners and stops its heartbeats, as a new process would. */
	protected static void quietSdk() throws Exception {
		List<?> listeners = (List<?>) field(PHNotificationManagerImpl.class, "sdkListeners").get(PHNotificationManagerImpl.getNotificationManager());
		// Synchronized on the list itself, so the clear does not interleave with other code that
		// locks the list while iterating it.
		synchronized (listeners) {
			listeners.clear();
		}
		Map<?, ?> heartbeats = (Map<?, ?>) field(PHHeartbeatManager.class, "hbStore").get(PHHeartbeatManager.getInstance());
		// Each value is a Timer. Cancelling it stops its scheduled beats before the map forgets
		// it.
		for (Object timer : heartbeats.values()) {
			((Timer) timer).cancel();
		}
		heartbeats.clear();
	}

	protected static void clearStatic(Class<?> c, String name) throws Exception {
		// The field is static, so the target object is null.
		field(c, name).set(null, null);
	}

	protected static Field field(Class<?> c, String name) throws Exception {
		// getDeclaredField finds fields declared on this class only, not inherited ones.
		// setAccessible lets private ones be read and written.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

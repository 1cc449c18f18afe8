/*
 * Runs the drawer, the timer settings screens, the colour pickers, About and CustomActionBar in
 * Robolectric with native graphics, so views have real sizes and bitmaps hold real pixels. Most
 * tests first call connectedMain, so the SDK has a selected bridge; colour previews are then
 * checked by polling each lamp's state on the bridge with waitForLamps. Saved values are read back
 * through ColorSettingDB and SettingData. The helpers take the first child of a screen's content
 * view as its list, tap rows by position, find dialogs by fragment tag and read the centre pixel
 * of a row's swatch.
 */
package info.calvovex.android.huemoroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.dialog.ColorPickerDialog;
import info.calvovex.android.huemoroid.setting.AboutActivity;
import info.calvovex.android.huemoroid.setting.ColorSettingActivity;
import info.calvovex.android.huemoroid.setting.LampSelectActivity;
import info.calvovex.android.huemoroid.setting.TimerSetActivity;
import info.calvovex.android.huemoroid.setting.TimerSettingsActivity;
import info.calvovex.android.huemoroid.widget.CustomActionBar;
import info.calvovex.android.huemoroid.widget.Dialog2ButtonListener;
import info.calvovex.android.huemoroid.widget.RainbowLineView;

import java.time.Duration;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The drawer, the timer settings screens, About and the custom action bar, run as a user runs them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest extends AppTestBase {

	@Test
	public void drawerBackKeyClosesItAndItemsOpenTheirScreens() throws Exception {
		MainActivity main = connectedMain().get();
		NavigationDrawerFragment nav = (NavigationDrawerFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Home starts the drawer sliding open; frames advances the clock and draws until it is
		// open.
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main, nav, true);
		assertTrue(nav.isDrawerOpen());
		// Back with the drawer open closes it and must not finish the main screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(main, nav, false);
		assertFalse(nav.isDrawerOpen());
		assertFalse(main.isFinishing());

		ListView items = (ListView) ((ViewGroup) nav.getView()).getChildAt(0);
		String[] labels = { "Timer", "Timer settings", "Bridge settings", "About" };
		// The first item, Timer, starts no activity, shown as null here.
		Class<?>[] screens = { null, TimerSettingsActivity.class, HuemoroidFirstBootActivity.class,
				AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(labels[i], items.getItemAtPosition(i));
			tap(items, i);
			idle();
			// getNextStartedActivity takes the intent off the queue, so each check sees only what
			// that tap started.
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void timerSettingsMenuOpensColourTimeAndLampScreens() throws Exception {
		Activity menu = Robolectric.buildActivity(TimerSettingsActivity.class).setup().get();
		ListView lv = list(menu);
		String[] titles = { "Colour settings", "Time settings", "Lamp settings" };
		Class<?>[] screens = { ColorSettingActivity.class, TimerSetActivity.class, LampSelectActivity.class };
		assertEquals(3, lv.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(lv, i, R.id.settingtitle));
			assertEquals(menu.getResources().getStringArray(R.array.timersettingsubtitle)[i],
					text(lv, i, R.id.settingsubtitle));
			tap(lv, i);
			assertEquals(screens[i].getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void colourPickerPreviewsOnLampsSavesAndCancels() throws Exception {
		connectedMain();
		FragmentActivity cs = Robolectric.buildActivity(ColorSettingActivity.class).setup().get();
		ColorSettingDB db = new ColorSettingDB(context);
		// Before any edit, row 1's stored colour equals the resource default in the form that
		// seeded produces.
		assertArrayEquals(seeded(R.color.default_lamp_color_overconcentration), db.getColorOverconcentration(1L));

		ListView lv = list(cs);
		tap(lv, 1);
		AlertDialog d = dialog(cs, "ColorSettingActivity");
		assertEquals("Overconcentration", shadowOf(d).getTitle());
		// half way from the centre to the left rim: hue 180, saturation 0.5
		View circle = d.findViewById(R.id.colorPickertestView);
		float r = circle.getWidth() / 2f;
		touch(circle, r / 2, r);
		((SeekBar) d.findViewById(R.id.testbrightness_bar)).setProgress(200);
		idle();
		// Progress 200 gives the value 0.5 + 0.5 × 200 / 254 ≈ 0.894 in the expected circle
		// colour.
		assertEquals(Color.HSVToColor(new float[] { 180f, 0.5f, 0.5f + 0.5f * 200 / 254 }),
				centre((ImageView) d.findViewById(R.id.testCircle)));

		View preview = d.findViewById(R.id.testPreview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		preview.performClick();
		// Hue 180 of 360 scales to 32767 of 65535, and saturation 0.5 to 127 of 254; all three
		// lamps are selected, so all show it.
		waitForLamps(new int[] { 32767, 32767, 32767 }, 127, 200);
		preview.performClick();
		// A second click ends the preview, and the lamps return to the colours they had before.
		waitForLamps(new int[] { 0, 25500, 46920 }, 254, 254);
		// Saving after a preview needs the SDK cache to hold the lamps' current colours again; see
		// the helper's note.
		waitForHeartbeatToKnowThem();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK stores exactly the previewed triple for row 1.
		assertArrayEquals(new int[] { 32767, 127, 200 }, new ColorSettingDB(context).getColorOverconcentration(1L));
		assertEquals(Color.HSVToColor(HSV.intTofloat(new int[] { 32767, 127, 200 })), centre(swatch(list(cs), 1)));

		// Cancel with preview on: the lamps get their colours back and the stored colour stays.
		lv = list(cs);
		tap(lv, 0);
		d = dialog(cs, "ColorSettingActivity");
		circle = d.findViewById(R.id.colorPickertestView);
		touch(circle, r, r / 2);
		d.findViewById(R.id.testPreview).performClick();
		// Only the hue changed here: the touch at the top centre gives hue 90, i.e. 16383, and
		// brightness stays the stored working value.
		waitForLamps(new int[] { 16383, 16383, 16383 }, 127, seeded(R.color.default_lamp_color_working)[2]);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLamps(new int[] { 0, 25500, 46920 }, 254, 254);
		assertArrayEquals(seeded(R.color.default_lamp_color_working), new ColorSettingDB(context).getColorWorking(1L));

		// the back key with preview on puts them back too
		waitForHeartbeatToKnowThem();
		tap(list(cs), 0);
		d = dialog(cs, "ColorSettingActivity");
		touch(d.findViewById(R.id.colorPickertestView), r, r / 2);
		d.findViewById(R.id.testPreview).performClick();
		waitForLamps(new int[] { 16383, 16383, 16383 }, 127, seeded(R.color.default_lamp_color_working)[2]);
		d.onBackPressed();
		waitForLamps(new int[] { 0, 25500, 46920 }, 254, 254);
	}

	@Test
	public void previewStillOfferedAfterReturningToTheMainScreen() throws Exception {
		ActivityController<MainActivity> c = connectedMain();
		MainActivity main = c.get();
		// After pause and stop, restart and resume make the main screen's loader load again.
		c.pause().stop();
		idle();
		// back on the main screen, its loader loads again
		c.restart().resume();
		final Object loader = main.getSupportLoaderManager().getLoader(0);
		// The support loader's private mTask field is null once no load is running.
		waitFor(() -> field(AsyncTaskLoader.class, "mTask").get(loader) == null);

		FragmentActivity cs = Robolectric.buildActivity(ColorSettingActivity.class).setup().get();
		tap(list(cs), 2);
		AlertDialog d = dialog(cs, "ColorSettingActivity");
		View preview = d.findViewById(R.id.testPreview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		preview.performClick();
		int[] siesta = seeded(R.color.default_lamp_color_siesta);
		// Row 2 is the siesta colour; every lamp shows its stored triple.
		waitForLamps(new int[] { siesta[0], siesta[0], siesta[0] }, siesta[1], siesta[2]);
	}

	@Test
	public void cancelDuringABridgeOutagePutsTheEarlierColourBack() throws Exception {
		connectedMain();
		Activity la = Robolectric.buildActivity(LampSelectActivity.class).setup().get();
		// Tapping rows 1 and 2 deselects lamps 2 and 3, so only lamp 1 gets the preview.
		tap(list(la), 1);
		tap(list(la), 2);
		// only lamp 1 is selected, and the SDK knows it at 8000/180/120
		PHBridge b = PHHueSDK.getInstance().getSelectedBridge();
		PHLightState earlier = new PHLightState();
		earlier.setHue(8000);
		earlier.setSaturation(180);
		earlier.setBrightness(120);
		// The state goes out through the SDK, and the wait ensures its cache holds hue 8000 before
		// the preview starts.
		b.updateLightState(b.getResourceCache().getAllLights().get(0), earlier, null);
		waitFor(() -> b.getResourceCache().getAllLights().get(0).getLastKnownLightState().getHue() == 8000);

		FragmentActivity cs = Robolectric.buildActivity(ColorSettingActivity.class).setup().get();
		tap(list(cs), 0);
		AlertDialog d = dialog(cs, "ColorSettingActivity");
		View circle = d.findViewById(R.id.colorPickertestView);
		// A touch at the top centre of the circle moves the hue away from 8000.
		touch(circle, circle.getWidth() / 2f, circle.getHeight() / 4f);
		d.findViewById(R.id.testPreview).performClick();
		// Lamp 1's hue leaving 8000 on the bridge shows that the preview reached it before the
		// outage.
		waitFor(() -> bridge.getLightState("1").getInt("hue") != 8000);
		bridge.stop();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the put-back fails and is retried every 500 ms until the bridge is back
		for (int i = 0; i < 6; i++) {
			Thread.sleep(200);
			// Six rounds give about 1.2 s of real time and 1.5 s of looper time, so several
			// retries fail while the bridge is down.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		bridge.start();
		waitFor(() -> {
			// Advancing the looper inside the condition lets the 500 ms retry fire once the bridge
			// is back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			org.json.JSONObject s = bridge.getLightState("1");
			return s.getInt("hue") == 8000 && s.getInt("sat") == 180 && s.getInt("bri") == 120;
		});
	}

	@Test
	public void rectangularColorPickerDialogPreviewsAndSaves() throws Exception {
		connectedMain();
		FragmentActivity cs = Robolectric.buildActivity(ColorSettingActivity.class).setup().get();
		// An array, so the anonymous listener can set the flag.
		final boolean[] saved = new boolean[1];
		// Setting index 3 opens the picker for the "Short break" colour.
		ColorPickerDialog.createInstance(cs, 3, new Dialog2ButtonListener() {
			public void onPositiveClick() {
				saved[0] = true;
			}

			public void onNegativeClick() {
			}
		}).show(cs.getSupportFragmentManager(), "colorpic");
		AlertDialog d = dialog(cs, "colorpic");
		assertEquals("Short break", shadowOf(d).getTitle());
		View picker = d.findViewById(R.id.colorPickerView);
		// The centre of the rectangle gives hue 32767 and saturation 127, as waitForLamps then
		// expects.
		touch(picker, picker.getWidth() / 2f, picker.getHeight() / 2f);
		((SeekBar) d.findViewById(R.id.brightnessBar)).setProgress(100);
		d.findViewById(R.id.previewcheck).performClick();
		waitForLamps(new int[] { 32767, 32767, 32767 }, 127, 100);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK also puts the lamps back, and calls the listener's positive handler.
		waitForLamps(new int[] { 0, 25500, 46920 }, 254, 254);
		assertTrue(saved[0]);
		assertArrayEquals(new int[] { 32767, 127, 100 }, new ColorSettingDB(context).getColorSiesta(1L));
	}

	/** The back key puts the lamps back; shown again after the process was gone, it still saves. */
	@Test
	public void rectangularColorPickerDialogBackAndRecreated() throws Exception {
		connectedMain();
		ActivityController<ColorSettingActivity> c = Robolectric.buildActivity(ColorSettingActivity.class).setup();
		ColorPickerDialog.createInstance(c.get(), 2, null).show(c.get().getSupportFragmentManager(), "colorpic");
		AlertDialog d = dialog(c.get(), "colorpic");
		View picker = d.findViewById(R.id.colorPickerView);
		touch(picker, picker.getWidth() / 2f, picker.getHeight() / 2f);
		d.findViewById(R.id.previewcheck).performClick();
		waitForLamps(new int[] { 32767, 32767, 32767 }, 127, seeded(R.color.default_lamp_color_overconcentration)[2]);
		d.onBackPressed();
		waitForLamps(new int[] { 0, 25500, 46920 }, 254, 254);

		ColorPickerDialog.createInstance(c.get(), 2, null).show(c.get().getSupportFragmentManager(), "colorpic");
		idle();
		// Clearing the dialog's static fields and recreating the activity make the restored dialog
		// rebuild from its saved state alone; title and save must still work.
		clearStatic(ColorPickerDialog.class, "context");
		clearStatic(ColorPickerDialog.class, "setting");
		clearStatic(ColorPickerDialog.class, "dialogListener");
		c.recreate();
		d = dialog(c.get(), "colorpic");
		assertEquals("Overconcentration", shadowOf(d).getTitle());
		((SeekBar) d.findViewById(R.id.brightnessBar)).setProgress(100);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Only the brightness is checked; the other values come from the saved state.
		assertEquals(100, new ColorSettingDB(context).getColorOverconcentration(1L)[2]);
	}

	@Test
	public void timeSettingsOkStoresCancelKeeps() throws Exception {
		connectedMain();
		FragmentActivity ts = Robolectric.buildActivity(TimerSetActivity.class).setup().get();
		String[] minutes = { "25 min", "3 min", "5 min", "30 min" };
		for (int i = 0; i < 4; i++) {
			assertEquals(minutes[i], text(list(ts), i, R.id.timesettingsubtitle));
		}
		tap(list(ts), 0);
		AlertDialog d = dialog(ts, "timeset");
		NumberPicker np = (NumberPicker) d.findViewById(R.id.setMinPicker);
		// The picker runs from 1 to 60 minutes and starts at the stored value.
		assertEquals("1..60 at 25", np.getMinValue() + ".." + np.getMaxValue() + " at " + np.getValue());
		np.setValue(40);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("40 min", text(list(ts), 0, R.id.timesettingsubtitle));
		assertEquals(40f, SettingData.getInstance(context).getWorkingTime(), 0f);

		tap(list(ts), 1);
		d = dialog(ts, "timeset");
		((NumberPicker) d.findViewById(R.id.setMinPicker)).setValue(10);
		// Cancel leaves both the row and SettingData at 3 minutes.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("3 min", text(list(ts), 1, R.id.timesettingsubtitle));
		assertEquals(3f, SettingData.getInstance(context).getOverconcentrationTime(), 0f);
	}

	@Test
	public void timeSettingsSaveKeepsTypedMinutes() throws Exception {
		connectedMain();
		FragmentActivity ts = Robolectric.buildActivity(TimerSetActivity.class).setup().get();
		tap(list(ts), 3);
		AlertDialog d = dialog(ts, "timeset");
		EditText typed = (EditText) d.findViewById(R.id.np__numberpicker_input);
		// The typed text is in the picker's input field but not yet committed by the picker; OK
		// must still store 44.
		assertTrue(typed.requestFocus());
		typed.setText("44");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("44 min", text(list(ts), 3, R.id.timesettingsubtitle));
		assertEquals(44f, SettingData.getInstance(context).getLongSiestaTime(), 0f);
	}

	@Test
	public void lampSelectionTogglesRowsAlsoAfterResume() throws Exception {
		connectedMain();
		ActivityController<LampSelectActivity> c = Robolectric.buildActivity(LampSelectActivity.class).setup();
		Activity la = c.get();
		// These are the swatch colours of selected rows, in row order; a deselected row shows
		// circle_gray.
		int[] on = { la.getColor(R.color.color1), la.getColor(R.color.color2), la.getColor(R.color.color3) };
		int grey = la.getColor(R.color.circle_gray);
		assertEquals(3, list(la).getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Hue Lamp " + (i + 1), text(list(la), i, R.id.settingtitle));
			assertEquals(on[i], centre(swatch(list(la), i)));
		}
		tap(list(la), 1);
		idle();
		assertEquals(grey, centre(swatch(list(la), 1)));
		// leaving the screen and coming back keeps the toggle working
		c.pause().stop().restart().resume();
		tap(list(la), 1);
		idle();
		assertEquals(on[1], centre(swatch(list(la), 1)));
		tap(list(la), 2);
		idle();
		assertEquals(grey, centre(swatch(list(la), 2)));
	}

	@Test
	public void aboutShowsVersionOpensLinkAndUpCloses() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.about_link).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(about.getString(R.string.aboutlinkurl), view.getDataString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}

	@Test
	public void customActionBarShowsRainbowLine() throws Exception {
		ActionBarActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The same result is checked with the support action bar and with the platform action bar:
		// a RainbowLineView and only DISPLAY_SHOW_CUSTOM.
		new CustomActionBar(a.getSupportActionBar());
		assertTrue(a.getActionBar().getCustomView() instanceof RainbowLineView);
		assertEquals(android.app.ActionBar.DISPLAY_SHOW_CUSTOM, a.getActionBar().getDisplayOptions());
		ActionBarActivity b = Robolectric.buildActivity(AboutActivity.class).setup().get();
		new CustomActionBar(b.getActionBar());
		assertTrue(b.getActionBar().getCustomView() instanceof RainbowLineView);
		assertEquals(android.app.ActionBar.DISPLAY_SHOW_CUSTOM, b.getActionBar().getDisplayOptions());
	}

	/** The main screen with the stand-in stored as last bridge, once its loader has connected. */
	private ActivityController<MainActivity> connectedMain() throws Exception {
		storeKnownBridge();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// A non-empty address field is enough here; a dialog may still be showing.
		waitFor(() -> ((TextView) c.get().findViewById(R.id.pushlink_ip)).getText().length() > 0);
		return c;
	}

	/** Lets the drawer's slide run: advances the clock and draws until it is open (or closed). */
	private static void frames(Activity a, NavigationDrawerFragment nav, boolean open) {
		// Drawing the decor view lets the slide run; at most 40 frames of 50 ms, i.e. 2 s.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40 && nav.isDrawerOpen() != open; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	private void waitForLamps(final int[] hues, final int sat, final int bri) throws Exception {
		waitFor(() -> {
			for (int i = 0; i < hues.length; i++) {
				// Lamp identifiers run "1" to "3", matching the index plus one.
				org.json.JSONObject s = bridge.getLightState(String.valueOf(i + 1));
				if (s.getInt("hue") != hues[i] || s.getInt("sat") != sat || s.getInt("bri") != bri) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Preview keeps as "earlier colours" what the SDK's cache last read (heartbeat, every 10 s); a
	 * heartbeat during a preview leaves the previewed colours there until the next one.
	 */
	private void waitForHeartbeatToKnowThem() throws Exception {
		// 25 s spans more than two 10 s heartbeats.
		long end = System.currentTimeMillis() + 25000;
		while (true) {
			boolean same = true;
			for (PHLight l : PHHueSDK.getInstance().getSelectedBridge().getResourceCache().getAllLights()) {
				// Any light whose cached hue differs from the bridge's keeps the wait going.
				same &= l.getLastKnownLightState().getHue() == bridge.getLightState(l.getIdentifier()).getInt("hue");
			}
			if (same) {
				return;
			}
			assertTrue("the SDK cache never read the lamps again", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private int[] seeded(int colorRes) {
		float[] hsv = new float[3];
		// The resource colour goes to HSV floats, then through HSV.floatToint to the integer
		// triple that ColorSettingDB returns.
		Color.colorToHSV(context.getColor(colorRes), hsv);
		return HSV.floatToint(hsv);
	}

	private static AlertDialog dialog(FragmentActivity a, String tag) {
		idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart act as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static ListView list(Activity a) {
		idle();
		// Each of these screens' content view holds its list as its first child.
		return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(ListView lv, int row, int id) {
		// getChildAt counts laid-out rows, so the row index matches only while the list is
		// scrolled to the top.
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void tap(ListView lv, int row) {
		lv.performItemClick(lv.getChildAt(row), row, 0);
	}

	private static ImageView swatch(ListView lv, int row) {
		return (ImageView) lv.getChildAt(row).findViewById(R.id.settingimage);
	}

	private static int centre(ImageView iv) {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The centre pixel, away from the edges of the round swatch.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

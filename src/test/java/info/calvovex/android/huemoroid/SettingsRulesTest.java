/*
 * Checks settings rules under Robolectric with real Android classes. HSV converts between
 * Android's float HSV (hue in degrees, saturation and value 0..1) and integer triples, and the
 * first test pins both directions and a round trip of the four default colours. The picker test
 * seeds SettingData and row 1 of ColorSettingDB, then opens each of the first four rows of
 * TimerSetActivity's list and reads the minute picker of the "timeset" dialog. The DAO test writes
 * through one session and reads through a second on the same database file. The last test shows
 * the preview check needs the stored bridge flag and turns false on a mobile network.
 */
package info.calvovex.android.huemoroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.daoexample.ColorSetting;
import de.greenrobot.daoexample.ColorSettingDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.LampSerect;
import de.greenrobot.daoexample.LampSerectDao;

import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.DBOpenHelper;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.setting.TimerSetActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules under the settings screens: HSV scaling, the minute picker's ranges, the DAOs, the preview gate. */
public class SettingsRulesTest extends AppTestBase {

	@Test
	public void hsvScalingBothWaysAndSwatchesOfTheDefaultColours() {
		// The expected ints fit hue × 65535 / 360 and saturation or value × 254, cut to whole
		// numbers: 180° gives 32767.5, kept as 32767, and 0.5 gives 127.
		assertArrayEquals(new int[] { 32767, 127, 254 }, HSV.floatToint(new float[] { 180f, 0.5f, 1f }));
		assertArrayEquals(new int[] { 65535, 254, 0 }, HSV.floatToint(new float[] { 360f, 1f, 0f }));
		// Going back, 32767 × 360 / 65535 is about 179.997, so the half step lost above shows up
		// here and needs the 0.001 tolerance.
		assertArrayEquals(new float[] { 179.997f, 0.5f, 1f }, HSV.intTofloat(new int[] { 32767, 127, 254 }), 0.001f);
		// The top ends 65535 and 254 map back to exactly 360 and 1, so no tolerance is allowed.
		assertArrayEquals(new float[] { 360f, 1f, 0f }, HSV.intTofloat(new int[] { 65535, 254, 0 }), 0f);
		// a default colour seeded as ints and drawn back as a swatch stays within 2 per channel
		int[] defaults = { R.color.default_lamp_color_working, R.color.default_lamp_color_overconcentration,
				R.color.default_lamp_color_siesta, R.color.default_lamp_color_longsiesta };
		for (int res : defaults) {
			int c = context.getColor(res);
			float[] hsv = new float[3];
			Color.colorToHSV(c, hsv);
			// The colour goes float to int to float before it is drawn, as a stored colour would;
			// the cut-off in each step can move an RGB channel, hence the bound of 2.
			int swatch = Color.HSVToColor(HSV.intTofloat(HSV.floatToint(hsv)));
			assertTrue(Math.abs(Color.red(c) - Color.red(swatch)) <= 2);
			assertTrue(Math.abs(Color.green(c) - Color.green(swatch)) <= 2);
			assertTrue(Math.abs(Color.blue(c) - Color.blue(swatch)) <= 2);
		}
	}

	@Test
	public void minutePickerRangesOverconcentrationUpToWorkingTime() {
		SettingData data = SettingData.getInstance(context);
		// Set before the activity starts, so the overconcentration row's maximum comes out as 12.
		data.setWorkingTime(12);
		new ColorSettingDB(context).createFirstRecoad("app", context.getResources()); // as MainActivity starts
		FragmentActivity ts = Robolectric.buildActivity(TimerSetActivity.class).setup().get();
		// Each entry is minimum..maximum at the current value; only the second row's maximum
		// follows the working time set above, the others stop at 60.
		String[] ranges = { "1..60 at 12", "1..12 at 3", "1..60 at 5", "1..60 at 30" };
		for (int row = 0; row < 4; row++) {
			// The list is the first child of the content view and is looked up again on each pass.
			ListView lv = (ListView) ((ViewGroup) ts.findViewById(android.R.id.content)).getChildAt(0);
			lv.performItemClick(lv.getChildAt(row), row, 0);
			// Runs the pending main-thread work so the dialog fragment is added and
			// findFragmentByTag can find it.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = (AlertDialog) ((DialogFragment) ts.getSupportFragmentManager().findFragmentByTag("timeset")).getDialog();
			NumberPicker np = (NumberPicker) d.findViewById(R.id.setMinPicker);
			assertEquals(ranges[row], np.getMinValue() + ".." + np.getMaxValue() + " at " + np.getValue());
			// Closes the dialog with the negative button before the next row is clicked.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void daosStoreAndReadEveryField() {
		DaoSession write = new DaoMaster(new DBOpenHelper(context, "daotest", null).getDatabase()).newSession();
		// Id 5 with every column filled, 1 to 13 in column order, so two swapped columns would
		// show in the string checked below.
		write.getColorSettingDao().insert(new ColorSetting(5L, "user", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13));
		// Only the id is given, so every other column of row 6 is stored as null.
		write.getColorSettingDao().insert(new ColorSetting(6L));
		write.getLampSerectDao().insert(new LampSerect(2L, "Desk", false));
		write.getLampSerectDao().insert(new LampSerect(3L));
		// A second helper and session on the same "daotest" file; a new greenDAO session starts
		// with an empty identity scope, so the loads below read the rows from the database.
		DaoSession read = new DaoMaster(new DBOpenHelper(context, "daotest", null).getDatabase()).newSession();
		ColorSettingDao colours = read.getColorSettingDao();
		ColorSetting loaded = colours.load(5L); // before refresh, which puts its object in the session
		// Starts with wrong values; refresh must overwrite every field from row 5.
		ColorSetting refreshed = new ColorSetting(5L, "x", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		colours.refresh(refreshed);
		for (ColorSetting c : new ColorSetting[] { loaded, refreshed }) {
			assertEquals("5 user 1 2 3 4 5 6 7 8 9 10 11 12 13", c.getId() + " " + c.getUserId() + " "
					+ c.getColorWorkingH() + " " + c.getColorWorkingS() + " " + c.getColorWorkingV() + " "
					+ c.getColorOverconcentrationH() + " " + c.getColorOverconcentrationS() + " "
					+ c.getColorOverconcentrationV() + " " + c.getColorSiestaH() + " " + c.getColorSiestaS() + " "
					+ c.getColorSiestaV() + " " + c.getColorLongSiestaH() + " " + c.getColorLongSiestaS() + " "
					+ c.getColorLongSiestaV() + " " + c.getColorV());
		}
		// Columns left empty come back null, not 0 or an empty string.
		assertNull(colours.load(6L).getUserId());
		assertNull(colours.load(6L).getColorV());
		LampSerectDao lamps = read.getLampSerectDao();
		// The query path must agree with refresh below; unique returns the single row with id 2.
		LampSerect queried = lamps.queryBuilder().where(LampSerectDao.Properties.Id.eq(2L)).unique();
		LampSerect lamp = new LampSerect(2L, "y", true);
		lamps.refresh(lamp);
		for (LampSerect l : new LampSerect[] { queried, lamp }) {
			assertEquals("Desk", l.getLampName());
			assertFalse(l.getSwich());
		}
		assertNull(lamps.load(3L).getLampName());
		assertNull(lamps.load(3L).getSwich());

		// ColorSettingDB keeps the four phases apart in row 1
		ColorSettingDB db = new ColorSettingDB(context);
		db.createFirstRecoad("app", context.getResources());
		db.updateColorWorking(1L, 1, 2, 3);
		db.updateColorOverconcentration(1L, 4, 5, 6);
		db.updateColorSiesta(1L, 7, 8, 9);
		db.updateColorLongSiesta(1L, 10, 11, 12);
		// A second ColorSettingDB reads row 1 back; each phase must hold its own triple, so an
		// update that wrote another phase's columns would fail here.
		ColorSettingDB again = new ColorSettingDB(context);
		assertEquals("app", again.getuserid(1L));
		assertArrayEquals(new int[] { 1, 2, 3 }, again.getColorWorking(1L));
		assertArrayEquals(new int[] { 4, 5, 6 }, again.getColorOverconcentration(1L));
		assertArrayEquals(new int[] { 7, 8, 9 }, again.getColorSiesta(1L));
		assertArrayEquals(new int[] { 10, 11, 12 }, again.getColorLongSiesta(1L));
	}

	@Test
	public void previewNeedsBridgeConnectedAndWifi() {
		SettingData data = SettingData.getInstance(context);
		// Starts false.
		assertFalse(data.getisBridgeConnected(context));
		data.setisBridgeConnected(true);
		assertTrue(data.getisBridgeConnected(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		// Makes a connected mobile network the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The stored flag is still true, so the network type alone turns the result false.
		assertFalse(data.getisBridgeConnected(context));
	}
}

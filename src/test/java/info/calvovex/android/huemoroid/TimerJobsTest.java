/*
 * Tests MainActivity's Timer on a connected bridge through Robolectric shadows of AlarmManager and
 * NotificationManager. open() builds the screen after destroying any earlier one, and leave()
 * destroys it after every test; SettingData is a singleton, so pause times and phases stored by
 * one screen are what the next open() starts from. fire() delivers the one scheduled alarm and
 * returns the trigger of the alarm that replaces it, which walks the phases; lamp colours are
 * checked by polling the bridge's light state against the stored triples of ColorSettingDB row 1.
 * The tests run on the real clock, so trigger times are checked as ranges between clock readings
 * taken around each action.
 */
package info.calvovex.android.huemoroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.calvovex.android.huemoroid.Hue.LampColorChange;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.LampSerectDB;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.dialog.OkCancelDialog;
import info.calvovex.android.huemoroid.timer.TimerViewMaster;
import info.calvovex.android.huemoroid.widget.TimerNewCircleView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;


/**
 * The Timer and the lamp colour jobs on the connected main screen, and the rules they rest on:
 * the phases AlarmHue moves through and when, and the remaining time the screen shows.
 */
public class TimerJobsTest extends AppTestBase {

	/**
	 * One minute in milliseconds.
	 */
	static final long MIN = 60000;

	/**
	 * Kept so leave() can run the lifecycle down to destroy.
	 */
	ActivityController<MainActivity> screen;
	MainActivity main;
	ShadowAlarmManager alarms;
	ShadowNotificationManager notes;
	ColorSettingDB colours;

	@Before
	public void knownBridge() {
		storeKnownBridge();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		colours = new ColorSettingDB(context);
	}

	/** Leaves the main screen, which stops its timer thread. */
	@After
	public void leave() {
		// Null when no screen is open, so leave() can be called from open() and again after the
		// test.
		if (screen != null) {
			screen.pause().stop().destroy();
			screen = null;
		}
	}

	/** Opens the main screen and waits until it shows the connected bridge. */
	void open() throws Exception {
		leave();
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		// Waits until the pushlink_ip text shows the bridge address, the sign that the screen has
		// connected.
		waitFor(() -> bridge.getAddress().equals(text(R.id.pushlink_ip)));
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	int seconds(String mmss) {
		// "27:54" gives 27 × 60 + 54 = 1674.
		String[] p = mmss.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	void clickTimerButton() {
		main.findViewById(R.id.img_timer_buton).performClick();
	}

	int timerButtonImage() {
		// The resource the button's drawable was made from: btn_2 while the timer runs, btn_1
		// while it is stopped or paused.
		return shadowOf(((ImageView) main.findViewById(R.id.img_timer_buton)).getDrawable()).getCreatedFromResId();
	}

	float circleAngle() throws Exception {
		// angleTime is private, so it is read by reflection.
		Field f = TimerNewCircleView.class.getDeclaredField("angleTime");
		f.setAccessible(true);
		return f.getFloat(main.findViewById(R.id.timerNewCircleView));
	}

	/** The next alarm once the timer's alarm thread has set one, or fails. */
	ScheduledAlarm nextAlarm() throws Exception {
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		return alarms.peekNextScheduledAlarm();
	}

	/** Delivers the pending alarm as the system would and returns when the next one is due. */
	long fire() throws Exception {
		final ScheduledAlarm due = nextAlarm();
		alarms.fireAlarm(due);
		// Waits for an alarm other than the fired one, then requires exactly one to be scheduled,
		// so each phase replaces the alarm rather than adding one.
		waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() != due);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		return alarms.peekNextScheduledAlarm().triggerAtTime;
	}

	boolean lampIs(String id, int[] hsv) throws Exception {
		JSONObject s = bridge.getLightState(id);
		// Hue, sat and bri must equal the stored ints exactly, so the stored triple is sent
		// unscaled.
		return s.getInt("hue") == hsv[0] && s.getInt("sat") == hsv[1] && s.getInt("bri") == hsv[2];
	}

	/** Waits until lamps 1 and 3 (the ones switched on) show the colour. */
	void waitLamps(final int[] hsv) throws Exception {
		waitFor(() -> lampIs("1", hsv) && lampIs("3", hsv));
	}

	void assertWithin(long low, long value, long high) {
		assertTrue(value + " not in " + low + ".." + high, low <= value && value <= high);
	}

	@Test
	public void timerStartsPausesResumesAndResets() throws Exception {
		open();
		assertEquals("30:00", text(R.id.txt_timer));
		clickTimerButton();
		assertEquals(R.drawable.btn_2, timerButtonImage());
		Notification n = notes.getNotification(MainActivity.NOTIFICATION_ID);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Polls until two seconds have gone from 30:00, which shows the countdown runs.
		waitFor(() -> text(R.id.txt_timer).equals("29:58"));
		assertEquals("1 pomodoro", text(R.id.txt_pomodoro));
		assertTrue(circleAngle() > 0);
		nextAlarm();

		clickTimerButton();
		idle();
		assertEquals(R.drawable.btn_1, timerButtonImage());
		assertEquals(0, notes.size());
		// Pausing cancels the notification and every scheduled alarm.
		assertEquals(0, alarms.getScheduledAlarms().size());
		String paused = text(R.id.txt_timer);
		Thread.sleep(1500);
		idle();
		// After 1.5 s paused, the shown time has not moved.
		assertEquals(paused, text(R.id.txt_timer));

		clickTimerButton();
		assertEquals(R.drawable.btn_2, timerButtonImage());
		assertEquals(1, notes.size());
		nextAlarm();
		Thread.sleep(200);
		idle();
		// After resuming, the count carries on from the paused time, at most a second lower, not
		// from the time since the first start.
		assertWithin(seconds(paused) - 1, seconds(text(R.id.txt_timer)), seconds(paused));

		// Declining the reset keeps the timer running with its one alarm.
		answerReset(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(seconds(text(R.id.txt_timer)) <= seconds(paused));
		assertEquals(R.drawable.btn_2, timerButtonImage());
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Confirming stops the timer and clears the notification and alarms, and the next start
		// counts from 30:00 again.
		answerReset(DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.btn_1, timerButtonImage());
		assertEquals(0, notes.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
		clickTimerButton();
		waitFor(() -> text(R.id.txt_timer).equals("29:59"));
		assertEquals("1 pomodoro", text(R.id.txt_pomodoro));

		// the confirmation outlives a rotation
		main.findViewById(R.id.img_reset).performClick();
		idle();
		// Recreates the activity as a rotation would; the dialog fragment tagged "huemoroid" must
		// still be showing on the new instance.
		screen.recreate();
		main = screen.get();
		AlertDialog ask = (AlertDialog) ((OkCancelDialog) main.getSupportFragmentManager().findFragmentByTag("huemoroid")).getDialog();
		assertTrue(ask.isShowing());
		assertEquals(main.getString(R.string.resetdialog_title), shadowOf(ask).getTitle());
	}

	/** A state outside 1-4 warns, and the alarm is still set, at the start time. */
	@Test
	public void unknownAlarmStateWarnsAndStillSetsTheAlarm() throws Exception {
		open();
		SettingData settings = SettingData.getInstance(context);
		long start = System.currentTimeMillis();
		settings.setStartTimemillisec(start);
		// A phase number no case handles, stored along with the start time before the timer button
		// is pressed.
		settings.setAlarmState(5);
		clickTimerButton();
		// With that state the alarm is set at the stored start time unchanged.
		assertEquals(start, nextAlarm().triggerAtTime);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("huemoroid"));
	}

	/** Left before its first measure, the circle has no bitmap to free yet. */
	@Test
	public void circleViewLeavesItsWindowBeforeAnyMeasure() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		TimerNewCircleView circle = new TimerNewCircleView(a);
		content.addView(circle);
		// Removing the view detaches it before it was ever measured; the test passes if this does
		// not throw.
		content.removeView(circle);
		assertEquals(null, circle.getParent());
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps reset and answers the confirmation with the button given. */
	void answerReset(int button) {
		main.findViewById(R.id.img_reset).performClick();
		idle();
		OkCancelDialog ask = (OkCancelDialog) main.getSupportFragmentManager().findFragmentByTag("huemoroid");
		((AlertDialog) ask.getDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void pausedTimerOutlivesTheScreenForThreeHours() throws Exception {
		open();
		clickTimerButton();
		waitFor(() -> text(R.id.txt_timer).equals("29:59"));
		nextAlarm();
		clickTimerButton();
		idle();
		String paused = text(R.id.txt_timer);

		// A fresh screen reads the pause back from SettingData, within a second of what was shown,
		// and stays paused.
		open();
		Thread.sleep(200);
		idle();
		assertWithin(seconds(paused) - 1, seconds(text(R.id.txt_timer)), seconds(paused));
		assertEquals(R.drawable.btn_1, timerButtonImage());

		// a screen that comes back to a running timer posts its notification again
		clickTimerButton();
		open();
		assertEquals(R.drawable.btn_2, timerButtonImage());
		assertEquals(1, notes.size());
		clickTimerButton();
		idle();

		SettingData settings = SettingData.getInstance(context);
		// Moves the stored pause time back by TIMERRESETTIME so the pause looks that old.
		settings.setPauseTimemillisec(settings.getPauseTimemillisec() - MainActivity.TIMERRESETTIME);
		open();
		// A pause that old is dropped on opening: the timer shows a full 30:00 and the stored
		// pause time is 0.
		assertEquals("30:00", text(R.id.txt_timer));
		assertEquals(0, settings.getPauseTimemillisec());
	}

	@Test
	public void lampsTakeEachPhaseColour() throws Exception {
		open();
		// Lamp 2 is switched off in the selection; its state is recorded so the end of the test
		// can show no phase touched it.
		new LampSerectDB(context).updateSwich(2L, false);
		String lamp2 = bridge.getLightState("2").toString();
		// t0 and t1 bracket the click, since the start time is read from the clock inside it.
		long t0 = System.currentTimeMillis();
		clickTimerButton();
		long t1 = System.currentTimeMillis();
		waitLamps(colours.getColorWorking(1L));
		long overconcentration = nextAlarm().triggerAtTime;
		assertEquals(AlarmManager.RTC_WAKEUP, nextAlarm().type);
		// The first alarm, for overconcentration, is 22 minutes after the start.
		assertWithin(t0 + 22 * MIN, overconcentration, t1 + 22 * MIN);

		// With start s, alarms fall at s+22 (overconcentration), s+25 (siesta) and s+30, and each
		// firing sets the next one.
		assertEquals(overconcentration + 3 * MIN, fire());
		waitLamps(colours.getColorOverconcentration(1L));
		assertEquals(overconcentration + 8 * MIN, fire());
		waitLamps(colours.getColorSiesta(1L));
		t0 = System.currentTimeMillis();
		long next = fire();
		// The next working phase is timed from when its alarm fired, which here is at once, so its
		// first alarm is 22 minutes after that firing.
		assertWithin(t0 + 22 * MIN, next, System.currentTimeMillis() + 22 * MIN);
		waitLamps(colours.getColorWorking(1L));
		waitFor(() -> text(R.id.txt_pomodoro).equals("2 pomodoro"));
		// Lamp 2's state string is unchanged.
		assertEquals(lamp2, bridge.getLightState("2").toString());
	}

	@Test
	public void alarmsRunFourPomodorosThenTheLongBreak() throws Exception {
		open();
		clickTimerButton();
		// The start time is worked back from the first alarm.
		long start = nextAlarm().triggerAtTime - 22 * MIN;
		for (int p = 1; p <= 4; p++) {
			final String count = p + " pomodoro";
			waitFor(() -> text(R.id.txt_pomodoro).equals(count));
			assertEquals(start + 25 * MIN, fire());
			waitLamps(colours.getColorOverconcentration(1L));
			// The fourth pomodoro has no short siesta: after its overconcentration, the next alarm
			// is the long break.
			if (p < 4) {
				assertEquals(start + 30 * MIN, fire());
				waitLamps(colours.getColorSiesta(1L));
				long t0 = System.currentTimeMillis();
				long next = fire();
				assertWithin(t0 + 22 * MIN, next, System.currentTimeMillis() + 22 * MIN);
				waitLamps(colours.getColorWorking(1L));
				// Each pomodoro's start is re-anchored on its own first alarm, since fire()
				// delivers alarms before their trigger time.
				start = next - 22 * MIN;
			}
		}
		long t0 = System.currentTimeMillis();
		long longBreakEnd = fire();
		// Firing at the end of the fourth pomodoro starts a 30-minute long break, counted from the
		// firing.
		assertWithin(t0 + 30 * MIN, longBreakEnd, System.currentTimeMillis() + 30 * MIN);
		waitLamps(colours.getColorLongSiesta(1L));
		// The screen names the long break and counts down from 30:00.
		waitFor(() -> text(R.id.txt_pomodoro).equals("Long break") && text(R.id.txt_timer).equals("29:59"));

		// paused and resumed in the long break, its end moves by the pause
		t0 = System.currentTimeMillis();
		clickTimerButton();
		long t1 = System.currentTimeMillis();
		Thread.sleep(1000);
		long t2 = System.currentTimeMillis();
		clickTimerButton();
		long moved = nextAlarm().triggerAtTime - longBreakEnd;
		// The alarm moves by at least the time between the clock readings t1 and t2 around the
		// sleep, and at most the time from before pausing to after resuming.
		assertWithin(t2 - t1, moved, System.currentTimeMillis() - t0);

		t0 = System.currentTimeMillis();
		long next = fire();
		// After the long break a new cycle begins and the count returns to 1 pomodoro.
		assertWithin(t0 + 22 * MIN, next, System.currentTimeMillis() + 22 * MIN);
		waitLamps(colours.getColorWorking(1L));
		waitFor(() -> text(R.id.txt_pomodoro).equals("1 pomodoro"));
	}

	@Test
	public void remainingTimeCountsDownThePhase() throws Exception {
		// A 15-minute long break, so the phase 5 case below counts from 15:00.
		SettingData.getInstance(context).setLongSiestaTime(15);
		open();
		TimerViewMaster view = TimerViewMaster.getInstance();
		// chengeTime takes seconds gone and a phase; phase 1 counts down from 30 minutes: 1800 −
		// 125.9 = 1674.1, shown as 27:54.
		view.chengeTime(125.9f, 1);
		assertEquals("27:54", text(R.id.txt_timer));
		assertEquals("1 pomodoro", text(R.id.txt_pomodoro));
		// 0.5 s left is shown as 00:00.
		view.chengeTime(1799.5f, 3);
		assertEquals("00:00", text(R.id.txt_timer));
		// Past the end, the time stops at 00:00 rather than going negative.
		view.chengeTime(1900f, 2);
		assertEquals("00:00", text(R.id.txt_timer));
		// Phase 4 counts from 25 minutes, with no short break: 1500 − 60 = 1440, shown as 24:00.
		view.chengeTime(60f, 4);
		assertEquals("24:00", text(R.id.txt_timer));
		assertEquals("4 pomodoro", text(R.id.txt_pomodoro));
		view.chengeTime(1510f, 4);
		assertEquals("00:00", text(R.id.txt_timer));
		// Phase 5 is the long break: 900 − 61 = 839, shown as 13:59.
		view.chengeTime(61f, 5);
		assertEquals("13:59", text(R.id.txt_timer));
		assertEquals("Long break", text(R.id.txt_pomodoro));
		view.chengeTime(0f, 1);
		assertEquals("30:00", text(R.id.txt_timer));
	}

	/** How many bridge errors of this code LampColorChange has logged. */
	int loggedErrors(String code) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LampColorChange")) {
			// Only messages that begin with "onError :" followed by the code are counted.
			if (item.msg.startsWith("onError :" + code)) {
				n++;
			}
		}
		return n;
	}

	boolean allLamps(int[] hsv) throws Exception {
		return lampIs("1", hsv) && lampIs("2", hsv) && lampIs("3", hsv);
	}

	/** Lets the main looper's clock run in half seconds (the retry delay) until the lamps show the colour. */
	void retriesUntil(int[] hsv) throws Exception {
		// At most 20 rounds; each moves the main looper's clock past one retry delay and sleeps
		// 100 ms of real time so the bridge requests can finish.
		for (int i = 0; i < 20 && !allLamps(hsv); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertTrue(allLamps(hsv));
	}

	@Test
	public void colourChangeIsRetriedWhileTheBridgeIsAway() throws Exception {
		open();
		LampColorChange change = new LampColorChange(context);
		// a bridge error other than 46 or 901 (invalid brightness) is not retried
		colours.updateColorWorking(1L, 100, 100, 0);
		change.workingColor(context);
		// One error per lamp, three in all for the three lamps.
		waitFor(() -> loggedErrors("7") == 3);
		// Moves the looper's clock past a retry delay; the count must stay at 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Thread.sleep(300);
		idle();
		assertEquals(3, loggedErrors("7"));

		// no answer (46): the retry sends the colour asked for last, not the one that failed
		bridge.stop();
		change.overconcentrationColor(context);
		// The first round fails on all three lamps.
		waitFor(() -> loggedErrors("46") == 3);
		// each lamp's failure retries that lamp alone: three errors a round, not nine
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// One retry delay later, three more failures.
		waitFor(() -> loggedErrors("46") >= 6);
		Thread.sleep(300);
		idle();
		// The clock is not moved again, so no third round has run.
		assertEquals(6, loggedErrors("46"));
		bridge.start();
		int[] longBreak = colours.getColorLongSiesta(1L);
		change.longsiestaColor(context);
		waitFor(() -> allLamps(longBreak));
		// The retry delay passes again after the bridge is back; the lamps must keep the long
		// break colour, not the overconcentration colour that failed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(300);
		idle();
		assertTrue(allLamps(longBreak));

		bridge.stop();
		change.siestaColor(context);
		// Three more failures for the siesta colour, nine in all.
		waitFor(() -> loggedErrors("46") == 9);
		bridge.start();
		// Once the bridge is back, a retry must bring the siesta colour to all lamps.
		retriesUntil(colours.getColorSiesta(1L));
	}
}

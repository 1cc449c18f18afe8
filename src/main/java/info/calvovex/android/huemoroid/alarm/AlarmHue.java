/*
 * Advances a pomodoro cycle each time its alarm broadcast arrives. The phase saved in SettingData
 * picks the branch. Each branch sets the lamp colour for the next phase through LampColorChange,
 * saves that phase, and reschedules the same broadcast with AlarmManager. The working and
 * overconcentration end times count from the cycle start stored in SettingData. The branches that
 * begin a long break or a new working phase reset that start to now. The saved pomodoro count
 * chooses between a short and a long break.
 */
package info.calvovex.android.huemoroid.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import info.calvovex.android.huemoroid.Hue.LampColorChange;
import info.calvovex.android.huemoroid.data.SettingData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmHue extends BroadcastReceiver {
	Context context;
	LampColorChange colorChange;
	/**
	 * applyPattern below changes this shared formatter. After the first log in a case it prints
	 * only the time of day, and later uses on this instance keep that pattern.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E曜日", Locale.JAPAN);
	/**
	 * Starts as the phase read from settings, and hueColorSet(context, int) overwrites it with the
	 * phase being entered.
	 */
	int alarmState;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		SettingData settingdata;
		long startAlarmTime = 0;
		int pomodoro = 0;
		// Wall-clock now; it becomes the new cycle start in the branches that reset it.
		long date = new Date().getTime();
		settingdata = SettingData.getInstance();
		startAlarmTime = settingdata.getStartAlarmTimemillisec();
		pomodoro = settingdata.getPauseAlarmPomodoro();
		PendingIntent palarm;
		// Wraps the intent that triggered this call. Because AlarmManager.set replaces an alarm
		// with the same PendingIntent, only one next-phase alarm stays pending.
		palarm = PendingIntent.getBroadcast(context,4,intent,0);
		Calendar calendar = Calendar.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmState = settingdata.getAlarmState();
		switch(alarmState){
		// Fires at start + working - overconcentration time, set by the SIESTA and LONGSIESTA
		// branches, and gives the rest of the working time the overconcentration colour.
		case AlarmState.WORKING:
			hueColorSet(context,AlarmState.OVERCONCENTRATION);
			// Measured from startAlarmTime, the cycle start, not from now. A 25 min working time
			// gives startAlarmTime + 1,500,000 ms.
			long o = (long) (settingdata.getWorkingTime() * 60 * 1000);
			settingdata.setAlarmState(AlarmState.OVERCONCENTRATION);
			am.set(AlarmManager.RTC_WAKEUP, startAlarmTime+o, palarm);
			Log.v("AlarmHue", "pom "+ pomodoro);
			calendar.setTimeInMillis(startAlarmTime+o);
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			sdf.applyPattern(
					"a hh:mm:ss SSS");
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			break;
		case AlarmState.OVERCONCENTRATION:
			// pomodoro counts the pomodoros in the cycle. At 4 a long break starts, and 5 marks
			// it.
			if(pomodoro != 4){
				hueColorSet(context,AlarmState.SIESTA);
				settingdata.setAlarmState(AlarmState.SIESTA);
				// Also measured from startAlarmTime: a 5 min break after 25 min of work ends at
				// startAlarmTime + 1,800,000 ms.
				long s = (long) (settingdata.getSiestaTime() * 60 * 1000) + (long) (settingdata.getWorkingTime() * 60 * 1000);
				am.set(AlarmManager.RTC_WAKEUP, startAlarmTime + s, palarm);
				Log.v("AlarmHue", "pom "+ pomodoro);
				calendar.setTimeInMillis(startAlarmTime+s);
				Log.v("AlarmHue", "alarm"+ sdf.format(calendar.getTime()));
				sdf.applyPattern(
						"a hh:mm:ss SSS");
				Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			}else{
				// A long break is timed from now. With a 15 min long break, the alarm lands at
				// date + 900,000 ms.
				settingdata.setStartAlarmTimemillisec(date);
				pomodoro = 5;
				settingdata.setPauseAlarmPomodoro(pomodoro);
				Log.v("AlarmHue", "ov setpom " + settingdata.getPauseAlarmPomodoro());
				hueColorSet(context,AlarmState.LONGSIESTA);
				// Keeps the timer fields in step with the new phase start.
				chengeTimer(date,pomodoro);
				settingdata.setAlarmState(AlarmState.LONGSIESTA);
				long s =  (long) (settingdata.getLongSiestaTime() * 60 * 1000);
				am.set(AlarmManager.RTC_WAKEUP, date + s, palarm);
				Log.v("AlarmHue", "pom "+ pomodoro);
				calendar.setTimeInMillis(date+s);
				Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
				sdf.applyPattern(
						"a hh:mm:ss SSS");
				Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			}
			break;
		case AlarmState.SIESTA:
			// Resetting the start here means both the WORKING alarm below and the
			// OVERCONCENTRATION end time built from it count from this moment.
			settingdata.setStartAlarmTimemillisec(date);
			// pomodoro stays in 1..5: after a siesta, 4 becomes 5 and 5 wraps to 1.
			if(pomodoro + 1 < 6){
				pomodoro++;
				settingdata.setPauseAlarmPomodoro(pomodoro);
			}else{
				pomodoro = 1;
				settingdata.setPauseAlarmPomodoro(pomodoro);
			}
			hueColorSet(context, AlarmState.WORKING);
			chengeTimer(date,pomodoro);

			// With 25 min working and 5 min overconcentration, w = 1,500,000 - 300,000 = 1,200,000
			// ms, so the WORKING branch fires 20 min from now.
			long w = (long) (settingdata.getWorkingTime() * 60 * 1000) - (long) (settingdata.getOverconcentrationTime()  * 60 * 1000);
			settingdata.setAlarmState(AlarmState.WORKING);
			am.set(AlarmManager.RTC_WAKEUP, date + w, palarm);
			Log.v("AlarmHue", "pom "+ pomodoro);
			calendar.setTimeInMillis(date+w);
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			sdf.applyPattern(
					"a hh:mm:ss SSS");
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			break;
		// A finished long break always restarts the count at 1 and otherwise schedules like the
		// SIESTA branch.
		case AlarmState.LONGSIESTA:
			settingdata.setStartAlarmTimemillisec(date);
			pomodoro = 1;
			settingdata.setPauseAlarmPomodoro(pomodoro);
			hueColorSet(context, AlarmState.WORKING);
			chengeTimer(date,pomodoro);

			long l = (long) (settingdata.getWorkingTime() * 60 * 1000) - (long) (settingdata.getOverconcentrationTime() * 60 * 1000);
			settingdata.setAlarmState(AlarmState.WORKING);
			am.set(AlarmManager.RTC_WAKEUP, date + l, palarm);
			Log.v("AlarmHue", "pom "+ pomodoro);
			calendar.setTimeInMillis(date+l);
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			sdf.applyPattern(
					"a hh:mm:ss SSS");
			Log.v("AlarmHue", "alarm" + sdf.format(calendar.getTime()));
			// Only this branch calls startTimeBalancer, once per finished long break.
			settingdata.startTimeBalancer();
			break;
		// An unknown saved phase sets no colour and schedules no alarm, so no further broadcast is
		// scheduled from here.
		default:
			Toast.makeText(context, "huemoroid: エラー\n アラームを再設定してください", Toast.LENGTH_LONG).show();
			break;
		}

	}
	/**
	 * Records the phase being entered in alarmState, then lets the one-argument overload apply its
	 * colour.
	 */
	private void hueColorSet(Context context,int alarmState) {
		this.alarmState = alarmState;
		hueColorSet(context);
	}
	/**
	 * Creates a new LampColorChange on each call. A known phase shows a toast and calls its colour
	 * preset; an unknown phase only shows a toast.
	 */
	private void hueColorSet(Context context) {
		colorChange = new LampColorChange(context);
		switch(alarmState){
		case AlarmState.WORKING:
			Toast.makeText(context, "Working Time Lamp", Toast.LENGTH_LONG).show();
			colorChange.workingColor(context);
			break;
		case AlarmState.OVERCONCENTRATION:
			Toast.makeText(context, "Overconcentration Time Lamp", Toast.LENGTH_LONG).show();
			colorChange.overconcentrationColor(context);
			break;
		case AlarmState.SIESTA:
			Toast.makeText(context, "Short Break Time Lamp", Toast.LENGTH_LONG).show();
			colorChange.siestaColor(context);
			break;
		case AlarmState.LONGSIESTA:
			Toast.makeText(context, "Long Break Time Lamp", Toast.LENGTH_LONG).show();
			colorChange.longsiestaColor(context);
			break;
		default:
			Toast.makeText(context, "No Lamp", Toast.LENGTH_LONG).show();

			break;
		}

	}
	/**
	 * Writes the new phase start and pomodoro into the timer fields of SettingData and clears the
	 * pause time to 0. These are separate from the alarm start and pomodoro fields used for
	 * scheduling.
	 */
	private void chengeTimer(long date, int pomodoro) {
		SettingData settingdata;

		settingdata = SettingData.getInstance();
		settingdata.setPauseTimemillisec(0);
		settingdata.setStartTimemillisec(date);
		settingdata.setPausePomodoro(pomodoro);
	}
}

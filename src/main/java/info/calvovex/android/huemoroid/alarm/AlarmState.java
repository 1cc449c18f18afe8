/*
 * Integer codes for the four alarm phases that AlarmHue switches between.
 */
package info.calvovex.android.huemoroid.alarm;

public class AlarmState {

	public static final String ALARMSTATE = "AlarmState";
	public static final int WORKING = 1, OVERCONCENTRATION = 2, SIESTA = 3, LONGSIESTA = 4;
}

/*
 * Returns a connection string kept in private SharedPreferences. It is built once from the app
 * name, device model and OS release with spaces removed, and padded with RandomKey characters to
 * at least ten characters.
 */
package info.calvovex.android.huemoroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import info.calvovex.android.huemoroid.R;

public class StringData {
	private static final String PREF_STRING = "StringData";
	private static final String CONNECT_STRING = "ConnectString";

	public static String connectString(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_STRING,Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		String st = pref.getString(CONNECT_STRING, "");
		if (st.equals("")) {
			RandomKey rk = new RandomKey();
			st = context.getString(R.string.app_name)+Build.MODEL+Build.VERSION.RELEASE;
			st = st.replaceAll(" ", "");
			// For example, a 7-character result gets 3 random characters appended.
			if (st.length()<10) {
				st += rk.create(10-st.length());
			}
			prefEdit.putString(CONNECT_STRING, st);
			prefEdit.commit();
		} 
		return st;
	}
}

/*
 * Replacement for appcompat-v7's ActionBarActivity (appcompat-v7 is not served by any registry),
 * written for this project: a support-v4 FragmentActivity whose support action bar hands on to the
 * platform action bar of the activity's theme.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	/**
	 * The platform action bar wrapped, or null when the theme has none.
	 */
	public ActionBar getSupportActionBar() {
		// Appcompat draws its own bar and demands a Theme.AppCompat theme; this stub takes the
		// platform bar of any theme.
		android.app.ActionBar bar = getActionBar();
		return bar != null ? new ActionBar(bar) : null;
	}
}

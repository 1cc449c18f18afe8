/*
 * Puts the custom layout R.layout.lainbow into either a support-library ActionBar or a platform
 * ActionBar.
 */
package info.calvovex.android.huemoroid.widget;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;

import info.calvovex.android.huemoroid.R;

/**
 * <pre>
 * CustomActionBar
 * xmlに設定したActionBarのカスタムレイアウト(lainbow.xml)にそって設定する
 * </pre>
 */
public class CustomActionBar {
	
	ActionBar 			actionbar;
	android.support.v7.app.ActionBar	actionbar_v7;

	public CustomActionBar(android.support.v7.app.ActionBar actionbar) {
		actionbar_v7 = actionbar;
		actionbar_v7.setCustomView(R.layout.lainbow);
		// Passing only DISPLAY_SHOW_CUSTOM replaces all display options, so the title and home
		// elements are hidden and only the custom view shows.
		actionbar_v7.setDisplayOptions
			(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomActionBar(ActionBar actionbar) {
		this.actionbar = actionbar;
		this.actionbar.setCustomView(R.layout.lainbow);
		this.actionbar.setDisplayOptions
			(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Only the getter that matches the constructor used returns non-null.
	 */
	public ActionBar getActionBar() { return  actionbar; }
	public android.support.v7.app.ActionBar	getSupportActionBar() { return  actionbar_v7; }
}

/*
 * Replacement for appcompat-v7's ActionBar (appcompat-v7 is not served by any registry), written
 * for this project: hands each call the app makes on to the platform action bar.
 */
package android.support.v7.app;

public class ActionBar {

	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void setTitle(int resId) {
		bar.setTitle(resId);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public CharSequence getTitle() {
		return bar.getTitle();
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setCustomView(int resId) {
		bar.setCustomView(resId);
	}

	public void setDisplayOptions(int options) {
		bar.setDisplayOptions(options);
	}
}

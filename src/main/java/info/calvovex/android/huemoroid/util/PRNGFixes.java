package info.calvovex.android.huemoroid.util;

import android.os.Build;

/**
 * The SecureRandom fix that only Android 4.1-4.3 (API 16-18) needed. The app's minSdk is 19, so
 * it never runs on those versions and apply() has nothing to do.
 */
public final class PRNGFixes {

	private PRNGFixes() {
	}

	public static void apply() {
		// From API 19 up this returns at once, which with minSdk 19 is every device.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		// API 16-18: below the manifest's minSdk, not reached.
	}
}

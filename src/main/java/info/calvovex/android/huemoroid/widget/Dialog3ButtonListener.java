/*
 * Callbacks for a dialog's positive, neutral and negative buttons.
 */
package info.calvovex.android.huemoroid.widget;

import java.util.EventListener;

public interface Dialog3ButtonListener extends EventListener {
	public void onPositiveClick();
	public void onNeutralClick();
	public void onNegativeClick();
}

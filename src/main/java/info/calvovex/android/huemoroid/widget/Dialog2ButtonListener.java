/*
 * Callback pair for a dialog's positive and negative buttons.
 */
package info.calvovex.android.huemoroid.widget;

import java.util.EventListener;

public interface Dialog2ButtonListener extends EventListener {
	public void onPositiveClick();
	public void onNegativeClick();
}

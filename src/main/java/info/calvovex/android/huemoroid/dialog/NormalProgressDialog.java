package info.calvovex.android.huemoroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Plain spinner dialog with no message that cannot be cancelled; it is closed with dismiss().
 */
public class NormalProgressDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Set on the fragment: DialogFragment applies it to the dialog it shows, so back and
		// outside taps do not close it.
		setCancelable(false);
		return dialog;
	}
}

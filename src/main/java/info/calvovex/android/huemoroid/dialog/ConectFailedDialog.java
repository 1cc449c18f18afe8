/*
 * Shows a connection-failed message with reconnect, change-bridge and OK buttons, each passing the
 * tap to the matching Dialog3ButtonListener method and then dismissing the dialog.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.widget.Dialog3ButtonListener;

public class ConectFailedDialog extends DialogFragment{
	private AlertDialog.Builder builder;

	private Dialog3ButtonListener dialog3Listener;

	 public Dialog onCreateDialog(Bundle savedInstanceState) {

	        builder = new AlertDialog.Builder(getActivity());

	        builder.setMessage(R.string.connection_failed);

	        builder.setPositiveButton(R.string.btn_reconect, new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	// Each button checks for a listener first, so without one the tap only
	            	// dismisses.
	            	if (dialog3Listener != null) {
	                	dialog3Listener.onPositiveClick();
	                }
	                dialog.dismiss();
	            }
	        });

	        builder.setNeutralButton(R.string.btn_changebridge, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
	            	if (dialog3Listener != null) {
	                	dialog3Listener.onNeutralClick();
	                }
	                dialog.dismiss();
				}

		    });

	        builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	if (dialog3Listener != null) {
	                	dialog3Listener.onNegativeClick();
	                }
	                dialog.dismiss();
	            }
	        });

	        return builder.create();
	    }

	 /**
	  * The listener lives only in this field, not in arguments or saved state, so after the system
	  * recreates the fragment the buttons just dismiss until it is set again.
	  */
	 public void setDialog3Listener(Dialog3ButtonListener dialog3Listener) {
	        this.dialog3Listener = dialog3Listener;
	    }

}

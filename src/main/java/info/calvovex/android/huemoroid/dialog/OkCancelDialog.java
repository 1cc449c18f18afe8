/*
 * Shows a two-button alert dialog with an optional title and message, both set before showing and
 * saved so they survive recreation. Pressing OK or Cancel notifies the optional listener with the
 * matching callback and then dismisses the dialog.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import info.calvovex.android.huemoroid.R;

public class OkCancelDialog extends DialogFragment {

	private static final String TAG = OkCancelDialog.class.getSimpleName();
	private static final String KEY_TITLE = "title";
	private static final String KEY_MSG = "msg";

	private Context context;
	private String title = null;
	private String msg = null;
	/**
	 * May stay null, in which case both buttons only dismiss the dialog.
	 */
	private onClickListener listener = null;


	/**
	 * The system recreates a shown dialog through this constructor; title and message come back
	 * from the saved state, and the listener is not kept.
	 */
	public OkCancelDialog() {
	}

	public OkCancelDialog(Context context) {
		this.context = context;
	}

	public static OkCancelDialog getInstace(Context context) {
		return new OkCancelDialog(context);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Null title or message is stored as null, so after restore the matching null check in
		// onCreateDialog still leaves that part off.
		outState.putString(KEY_TITLE, title);
		outState.putString(KEY_MSG, msg);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restored values replace whatever the setters stored, so a recreated dialog shows what
		// was on screen before.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(KEY_TITLE);
			msg = savedInstanceState.getString(KEY_MSG);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null message or title is simply not set, so the dialog can show only buttons.
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Without a listener the press still reaches dismiss below.
						if (listener != null) {
							listener.onClickOk();
						}
						OkCancelDialog.this.dismiss();

					}
				});
		builder.setNegativeButton(R.string.dialog_cansel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClickCancel();
						}
						OkCancelDialog.this.dismiss();
					}

				});

		return builder.create();

	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void setTitle(String title){
		this.title = title;

	}


	public void setOnClickListener(onClickListener lis) {

		this.listener = lis;

	}


	/**
	 * One of the two methods is called per button press, just before the dialog dismisses.
	 */
	public interface onClickListener {
		public void onClickOk();
		public void onClickCancel();

	}



}

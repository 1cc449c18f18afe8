package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import info.calvovex.android.huemoroid.R;

/**
 * Yes/no dialog whose title and message are optional and whose button callbacks go to a single
 * optional listener.
 */
public class OkCancelDialog extends DialogFragment {

	private static final String TAG = OkCancelDialog.class.getSimpleName();

	private Context context;
	private String title = null;
	private String msg = null;
	private onClickListener listener = null;


	/**
	 * The context is kept in a field and used in onCreateDialog, so it must be set before the
	 * dialog is shown.
	 */
	public OkCancelDialog(Context context) {
		this.context = context;
	}

	public static OkCancelDialog getInstace(Context context) {
		return new OkCancelDialog(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A null title or message is simply left out of the builder rather than shown as empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
						// Both buttons dismiss the dialog even when no listener has been set.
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


	public interface onClickListener {
		public void onClickOk();
		public void onClickCancel();

	}



}

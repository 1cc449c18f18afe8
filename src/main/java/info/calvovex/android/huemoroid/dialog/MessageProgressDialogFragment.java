/*
 * Shows a spinner with a message that neither an outside touch nor the normal back-key cancel can
 * close. Instead, a key listener dismisses the fragment on the back key and lets an optional
 * callback decide whether the key was used.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

public class MessageProgressDialogFragment extends DialogFragment {

    /**
     * Read only in onCreateDialog, so setMessage must come before the dialog is created; it is not
     * saved, so a recreated fragment has it null.
     */
    private String mMessage = null;

    private OnKeyDownListener mOnKeyDownListener = null;

    /**
     * このダイアログのインスタンスを生成する。
     *
     * @return このダイアログのインスタンス
     */
    public static MessageProgressDialogFragment newInstance() {
        MessageProgressDialogFragment frag = new MessageProgressDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(mMessage);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Only the back key's down event dismisses; every other key event, including
                // back's up, returns true and so is consumed, and with no listener the back press
                // also counts as consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();

                    return mOnKeyDownListener != null ? mOnKeyDownListener.onKeyDown() : true;

                } else {
                    return true;
                }
            }
        });

        return dialog;
    }

    public void setMessage(final String message) {
        mMessage = message;
    }

    public void setOnKeyDownListener(final OnKeyDownListener listener) {
        this.mOnKeyDownListener = listener;
    }

    public interface OnKeyDownListener {
        /** バックキー押下時にコールされる。戻り値はキーイベントを消費したかどうか */
        boolean onKeyDown();
    }
}

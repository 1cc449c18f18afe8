/*
 * Edits one of four whole-minute timer lengths in SettingData, chosen by a number in the fragment
 * arguments: 1 working, 2 overconcentration, 3 siesta, 4 long siesta. onCreate reads the current
 * length and the title for that number, onCreateDialog seeds a number picker with them, and the
 * positive button writes the picked value back to the same setting. Both buttons call the
 * Dialog2ButtonListener, so setDialogButtonListener has to be called before the dialog is shown.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.widget.Dialog2ButtonListener;

import net.simonvt.numberpicker.NumberPicker;

public class TimerSetDialog extends DialogFragment {
	SettingData settingData;
	Dialog2ButtonListener dialogListener;
	NumberPicker np;
	String title;
	float min;
	int num;

	/**
	 * The number goes into the arguments rather than a field so it is still there when the system
	 * recreates the fragment.
	 */
	public static TimerSetDialog createInstance(int num) {
		TimerSetDialog d = new TimerSetDialog();
		Bundle args = new Bundle();
		args.putInt("num", num);
		d.setArguments(args);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		num = getArguments().getInt("num");
		settingData = SettingData.getInstance();
		int style = DialogFragment.STYLE_NORMAL;
		int theme = getThemeResId();

		// A number outside 1 to 4 matches no case, leaving min at 0 and title null.
		switch (num) {
		case 1:
			min = settingData.getWorkingTime();
			title = getString(R.string.workingtime);
			break;
		case 2:
			min = settingData.getOverconcentrationTime();
			title = getString(R.string.overconcentrationtime);
			break;
		case 3:
			min = settingData.getSiestaTime();
			title = getString(R.string.siestatime);
			break;
		case 4:
			min = settingData.getLongSiestaTime();
			title = getString(R.string.longsiestatime);
			break;
		}
		// The same theme is used again in onCreateDialog so the picker and the dialog frame match.
		setStyle(style, theme);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), getThemeResId()));
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.timersetdialog, null);
		np = (NumberPicker) v.findViewById(R.id.setMinPicker);

		// Overconcentration is capped at the current working time, e.g. a working time of 25.0
		// gives a range of 1 to 25; the other three allow 1 to 60.
		if (num != 2) {
			np.setMinValue(1);
			np.setMaxValue(60);
		} else {
			np.setMinValue(1);
			np.setMaxValue((int) settingData.getWorkingTime());
		}

		// The cast drops any fraction, so a stored 25.7 shows as 25.
		np.setValue((int) min);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);

		builder.setView(v);
		builder.setMessage(R.string.timersetmessage);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.settingpositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// a typed number becomes the value only when its field loses focus
						np.clearFocus();
						// Writes to the same setting that onCreate read, using the same numbering.
						switch (num) {
						case 1:
							settingData.setWorkingTime(np.getValue());
							break;
						case 2:
							settingData.setOverconcentrationTime(np.getValue());
							break;
						case 3:
							settingData.setSiestaTime(np.getValue());
							break;
						case 4:
							settingData.setLongSiestaTime(np.getValue());
							break;
						}
						dialogListener.onPositiveClick();
						TimerSetDialog.this.dismiss();
					}
				});
		builder.setNegativeButton(R.string.settingnegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogListener.onNegativeClick();
						TimerSetDialog.this.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Devices at Honeycomb or later get the light variant of the picker style.
	 */
	public int getThemeResId() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.style.NPHolo_Light
				: R.style.NPHolo;
	}

	public void setDialogButtonListener(Dialog2ButtonListener dListener) {
		dialogListener = dListener;
	}

}

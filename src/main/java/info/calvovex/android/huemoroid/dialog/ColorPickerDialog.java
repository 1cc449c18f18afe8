/*
 * Lets the user edit one of four stored colours, chosen by the position 1 to 4 given to
 * createInstance, with a hue and saturation picker, a brightness bar and a preview check box.
 * onCreate reads the colour for that position from ColorSettingDB under id 1L and copies it into
 * new_hsv, which every control edits. While preview is checked, changes go to
 * colorChange.previewColor, and the list from getOldColorlist is kept in old_hsv for dialogClose
 * to hand back. OK writes new_hsv with the update method for the position, and both buttons then
 * tell the static listener, restore the lamps and dismiss.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import info.calvovex.android.huemoroid.Hue.LampColorChange;
import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.widget.ColorPickerBitmap;
import info.calvovex.android.huemoroid.widget.ColorPickerView;
import info.calvovex.android.huemoroid.widget.Dialog2ButtonListener;

import java.util.ArrayList;
import java.util.Date;

public class ColorPickerDialog extends DialogFragment{

	/**
	 * Base size of the sample image; the measure callback multiplies both values by the picker's
	 * scale.
	 */
	private static final int SAMPLEIMAGE_WIDTH = 160;
	private static final int SAMPLEIMAGE_HEIGHT = 90;

	/**
	 * Minimum gap in milliseconds between preview sends while dragging on the picker.
	 */
	private static final long WAIT_TIME = 500L;

	private ImageView iv;

	/**
	 * Stored colour as loaded; only new_hsv changes until OK writes it.
	 */
	private int[] hsv;

	/**
	 * Context, setting and dialogListener are static, set by createInstance and shared by all
	 * instances. Only the position travels in the arguments. A dialog that the system recreates
	 * after the process was gone finds them unset: onCreate sets context and setting again, and
	 * the buttons then have no listener to tell.
	 */
	private static Context context;
	private int[] new_hsv;
	/**
	 * Lamp list saved from getOldColorlist when preview is checked.
	 */
	private ArrayList<HSV> old_hsv;
	private int num;

	private static ColorSettingDB setting;
	private LampColorChange colorChange;

	private String title;

	/**
	 * Sample image size, set by the picker's measure callback and 0 until then.
	 */
	private int image_width;
	private int image_height;

	private boolean preview = false;
	/**
	 * Time of the last throttled preview send, reset each time the view is built.
	 */
	private Date date;

	//////////////////////////////////////
	//OK/キャンセルボタンが押された場合に用いるリスナ/
	/////////////////////////////////////
    private static Dialog2ButtonListener dialogListener;


	/**
	 * インスタンス生成
	 * @param con コンテキスト
	 * @param position リストの選択項目
	 * @param dListener リスナ
	 * @return 生成したダイアログ
	 */
	public static ColorPickerDialog createInstance(Context con, int position, Dialog2ButtonListener dListener){
		ColorPickerDialog dialogFragment = new ColorPickerDialog();
		context = con;
		dialogListener = dListener;
		//設定からデータを取得
		setting = new ColorSettingDB(con);

		Bundle args = new Bundle();
        args.putInt("num", position);
        dialogFragment.setArguments(args);

        return dialogFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    num = getArguments().getInt("num");
	    if (setting == null) {
	    	context = getActivity().getApplicationContext();
	    	setting = new ColorSettingDB(context);
	    }
	    int style = DialogFragment.STYLE_NORMAL, theme = getTheme();

	    // Each position picks a getter and a title string here, and the same position picks the
	    // update method on OK.
	    switch(num){
		case 1:
			hsv = setting.getColorWorking(1L);

			title = getString(R.string.workingtime);
			break;
		case 2:
			hsv =setting.getColorOverconcentration(1L);
			title = getString(R.string.overconcentrationtime);
			break;
		case 3:
			hsv =setting.getColorSiesta(1L);
			title = getString(R.string.siestatime);
			break;
		case 4:
			hsv = setting.getColorLongSiesta(1L);
			title = getString(R.string.longsiestatime);
			break;
		default:
				break;
		}
		// A copy, so edits reach the database only through OK and leave hsv as loaded.
		new_hsv = new int[]{hsv[0], hsv[1], hsv[2]};
	    setStyle(style, theme);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Resetting the clock here means the first throttled send of a drag waits more than
    	// WAIT_TIME from when the view was built.
    	date = new Date();
    	colorChange = new LampColorChange(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater =
            (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate the Dialog
        View v = inflater.inflate(R.layout.colorpicker,
        		null);
        //Pickerを格納しているView
        ColorPickerView picker = (ColorPickerView) v.findViewById(R.id.colorPickerView);
        //サンプルの色を表現しているImageView
        iv = (ImageView)v.findViewById(R.id.sampleimage);
        //現在の色相・彩度でセットする。
        picker.setTargetPoint(hsv[0], hsv[1]);

        picker.setTouchListener(new ColorPickerView.TouchListener() {
			@Override
			public boolean Touchevent(MotionEvent event, int hue, int sat) {
				// The picker reports hue and saturation already in int units, so they go into
				// new_hsv unscaled, and the sample is redrawn on every touch event.
				new_hsv[0] = hue;
				new_hsv[1] = sat;

				iv.setImageBitmap(ColorPickerBitmap.getSingleColor(HSV.intTofloat(new_hsv), image_width, image_height));
				switch (event.getAction()) {

		          case MotionEvent.ACTION_DOWN:
		          case MotionEvent.ACTION_MOVE:
		        	  //送信間隔を0.5秒以上空ける。
		        	  if(preview){
		        		  Date newdate = new Date();

		        		  Long d = newdate.getTime() - date.getTime();

		        		  // The gap must be strictly more than WAIT_TIME: a move 700 ms after the
		        		  // last send goes out and restarts the clock, while one 200 ms after is
		        		  // dropped.
		        		  if(d> WAIT_TIME){
		        			  date = new Date();
		        			  colorChange.previewColor(context, new_hsv);
		        		  }

		        	  }
		            break;

		          case MotionEvent.ACTION_UP:
		        	  //新しく選んだ色を表示
		        	  if(preview){
		        		  // Release sends without the wait, so the lamps end on the last touched
		        		  // colour.
		        		  colorChange.previewColor(context, new_hsv);
		        	  }

		            break;

		          default:
		        	  //上記以外
		            break;
		        }
				return true;
			}
        });
        picker.setOnMeasureListener(new ColorPickerView.OnMeasureListener() {
			@Override
			public void onMeasureListener(float scale) {
				// The size is truncated to int: scale 1.33 gives 212 x 119.
				image_width = (int) (SAMPLEIMAGE_WIDTH * scale);
				image_height = (int) (SAMPLEIMAGE_HEIGHT * scale);
				iv.setImageBitmap(ColorPickerBitmap.getSingleColor(HSV.intTofloat(new_hsv), image_width, image_height));
			}
		});

        SeekBar progress = (SeekBar) v.findViewById(R.id.brightnessBar);
        progress.setMax(HSV.MAX_BRIGHTNESS);
        // Set before the listener is attached, so the start value causes no callback.
        progress.setProgress(hsv[2]);

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				new_hsv[2] = progress;

				iv.setImageBitmap(ColorPickerBitmap.getSingleColor(HSV.intTofloat(new_hsv), image_width, image_height));
				// Unlike the picker, each progress change is sent at once while preview is on,
				// with no wait.
				if(preview){
					colorChange.previewColor(context, new_hsv);
				}

			}
		});

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.previewcheck);
        // The check box is offered only while SettingData reports a bridge connection.
        if(!SettingData.getInstance().getisBridgeConnected(context)){
        	checkBox.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checking saves the lamp list before the first preview send; unchecking hands it
				// back.
				if(isChecked){
					//一時的にライトの色を変える。
					preview = true;
					old_hsv = colorChange.getOldColorlist();
					colorChange.previewColor(context, new_hsv);
				}else{
					preview = false;
					colorChange.updateOldColorlist(old_hsv);
				}
			}
		});

        // Below Honeycomb, the check box and the bar label get the app_background colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){
        	checkBox.setTextColor(context.getResources().getColor(R.color.app_background));
        	TextView tv = (TextView) v.findViewById(R.id.brightnessBar_text);
        	tv.setTextColor(context.getResources().getColor(R.color.app_background));
        }

        builder.setTitle(title);

        ///////////////////////////
        //OKボタン押下時の処理。//
        ///////////////////////////
        builder.setPositiveButton(R.string.settingpositive, new DialogInterface.OnClickListener() {
            // OKボタンタップ時の処理
            public void onClick(DialogInterface dialog, int whichButton) {

            	switch(num){
        		case 1:

        			setting.updateColorWorking(1L, new_hsv[0], new_hsv[1], new_hsv[2]);
        			break;
        		case 2:

        			setting.updateColorOverconcentration(1L, new_hsv[0], new_hsv[1], new_hsv[2]);

        			break;
        		case 3:

        			setting.updateColorSiesta(1L, new_hsv[0], new_hsv[1], new_hsv[2]);

        			break;
        		case 4:

        			setting.updateColorLongSiesta(1L, new_hsv[0], new_hsv[1], new_hsv[2]);

        			break;


        		default:

        			break;
        		}


        		// Order is: store the colour, notify the listener, restore the previewed lamps,
        		// then dismiss.
        		if (dialogListener != null) {
        			dialogListener.onPositiveClick();
        		}
            	dialogClose();
            	dismiss();
            }
        });

        ///////////////////////////
        //cancelボタン押下時の処理。//
        ///////////////////////////
        builder.setNegativeButton(R.string.settingnegative, new DialogInterface.OnClickListener() {
            // cancelボタンタップ時の処理
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (dialogListener != null) {
            		dialogListener.onNegativeClick();
            	}
            	dialogClose();
            	dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Places the layout with zero spacing on each side.
        dialog.setView(v, 0, 0, 0, 0);
        return dialog;
    }


	/**
	 * Returns the light AppCompat theme from Honeycomb on and the dark one below it.
	 */
	public int getThemeResId() {
    	return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? R.style.Theme_AppCompat_Light : R.style.Theme_AppCompat;
    }

    /**
     * The back key and a touch outside close the dialog as Cancel does, so the lamps are restored
     * too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dialogClose();
    }

    /**
     * Restores only when preview is checked; otherwise updateOldColorlist is not called.
     */
    private void dialogClose(){
    	 if(preview){
    		 colorChange.updateOldColorlist(old_hsv);
    	 }

    }
}

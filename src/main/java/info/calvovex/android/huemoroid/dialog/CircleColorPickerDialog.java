/*
 * Shows a dialog for picking a lamp colour as hue and saturation on a circular picker plus a
 * brightness bar, and holds the choice in three arrays: oldhsv as given, newhsv as the edited int
 * values, and hsv as floats for drawing. Touches and bar moves update newhsv and hsv and redraw a
 * sample through drow. While preview is on, they also pass newhsv to colorChange.previewColor, at
 * most once per SEND_WAIT_TIME except on release. Turning preview on stores
 * colorChange.getOldColorlist() in the static saveHSV, and each close path hands it back through
 * updateOldColorlist. setData or the saved Bundle must fill the arrays before onCreateDialog reads
 * them.
 */
package info.calvovex.android.huemoroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import info.calvovex.android.huemoroid.Hue.LampColorChange;
import info.calvovex.android.huemoroid.MyApplication;
import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.widget.CircleColorPickerView;
import info.calvovex.android.huemoroid.widget.ColorSampleBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

public class CircleColorPickerDialog extends DialogFragment{
	private static final boolean DEBAG = false;

	private static final String TAG = CircleColorPickerDialog.class.getSimpleName();
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the state that onCreate reads back after
	 * the fragment is recreated.
	 */
	private static final String KEY_HSV = "float_hsv";
	private static final String KEY_OLDHSV = "oldhsv";
	private static final String KEY_NEWHSV = "newhsv";
	private static final String KEY_TITLE = "title";
	private static final String KEY_PREVIEW = "preview";
	
	private ImageView lc;
	private Context context;

	private TextView btext;
	private TextView stext;
	private TextView htext;

	private LampColorChange colorChange;
	private onButtonClickListener listener;
	
	/**
	 * Static, so one list is shared by all instances and outlives a recreated dialog in the same
	 * process; it is set when preview turns on and passed to updateOldColorlist on close.
	 */
	private static ArrayList<HSV> saveHSV;
	/**
	 * Float form used by the picker and the sample: index 0 holds the hue in the picker's h units,
	 * 1 the saturation s, and 2 the brightness as progress / MAX_BRIGHTNESS.
	 */
	private float hsv[];
	private int oldhsv[];
	/**
	 * Edited colour in int units, handed to previewColor and to onSave.
	 */
	private int newhsv[];
	private boolean preview = false;

	private SettingData settingData;

	private String title;

	/**
	 * Time in milliseconds of the last preview send; both throttles compare against it and move it
	 * forward when they send.
	 */
	private long date;

	private static final long SEND_WAIT_TIME = 500;


	/**
	 * 表示用の色を指定
	 * @param intArray hsbが格納された配列
	 */
	public static CircleColorPickerDialog create(int[] intArray){
		CircleColorPickerDialog fragment = new CircleColorPickerDialog();
        fragment.setData(intArray);
        return fragment;
	}
	
	/**
	 * 表示用（テスト用）の色を指定
	 */
	public static CircleColorPickerDialog createTest(){
		CircleColorPickerDialog fragment = new CircleColorPickerDialog();
        int[] testHsv = {35555, HSV.MAX_SATURATION, HSV.MAX_BRIGHTNESS};
        fragment.setData(testHsv);
        return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context = getActivity();
	    colorChange = new LampColorChange(context);
	    settingData = SettingData.getInstance();
	    
	    if (savedInstanceState != null) {
	    	preview = savedInstanceState.getBoolean(KEY_PREVIEW, false);
	    	title = savedInstanceState.getString(KEY_TITLE);
	        // A fragment kept in memory still has the arrays from setData, so the Bundle is read
	        // only when the fields are empty, as after the system recreates the fragment.
	        if (oldhsv == null) {// データがセットされてない場合はnull
	        	oldhsv = savedInstanceState.getIntArray(KEY_OLDHSV);
	        }
	        if (newhsv == null) {// データがセットされてない場合はnull
	        	newhsv = savedInstanceState.getIntArray(KEY_NEWHSV);
	        }
	        if (hsv == null) {// データがセットされてない場合はnull
	        	hsv = savedInstanceState.getFloatArray(KEY_HSV);
	        }
	    }
	}

	/**
	 * 送られてきたHSBをセット
	 * @param intarray
	 */
	public void setData(int[] intarray){
		// oldhsv keeps the caller's array itself, while newhsv gets a copy of the first three
		// values, so edits to newhsv leave the caller's array unchanged; intarray needs at least
		// three entries.
		oldhsv = intarray;
		hsv = HSV.intTofloat(oldhsv);
		newhsv =  new int[]{intarray[0], intarray[1], intarray[2]};
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean(KEY_PREVIEW, preview);
    	outState.putIntArray(KEY_OLDHSV, oldhsv);
    	outState.putFloatArray(KEY_HSV, hsv);
    	outState.putIntArray(KEY_NEWHSV, newhsv);
    	outState.putString(KEY_TITLE, title);
    	super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) getActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the Dialog
        View v = inflater.inflate(R.layout.circlecolorpicker,
        		null);
        lc = (ImageView)v.findViewById(R.id.testCircle);

        ImageView previewButton = (ImageView)v.findViewById(R.id.testPreview);

        htext = (TextView) v.findViewById(R.id.testhue);
        stext = (TextView) v.findViewById(R.id.testsat);
        btext = (TextView) v.findViewById(R.id.testbrightness);
        htext.setVisibility(View.GONE);
        stext.setVisibility(View.GONE);
        btext.setVisibility(View.GONE);
        //画像の選択により、色を選ぶ。
        CircleColorPickerView mCircleColorPickerView = (CircleColorPickerView) v.findViewById(R.id.colorPickertestView);
        //明度を変更するシークバー
        SeekBar brightness = (SeekBar)v.findViewById(R.id.testbrightness_bar);
        // Starting the clock here means the first throttled preview of a drag goes out only after
        // more than 500 ms since the view was built.
        date = new Date().getTime();
        //明度を反映した画像を作成
        drow();
        // drow only posts the drawing, so it runs after this method returns, on this thread's
        // looper.
        mCircleColorPickerView.setTargetPoint(hsv[0], hsv[1]);

        //画像の色をセットした後の処理
		mCircleColorPickerView.setOnTouchEventListener(new CircleColorPickerView.OnTouchEventListener() {



			@Override
			public boolean onTouch(MotionEvent event, float h, float s) {

				// h is divided by 360, scaled to MAX_HUE and truncated, so h = 90 gives a quarter
				// of MAX_HUE, rounded down; s is scaled to MAX_SATURATION the same way.
				newhsv[0] =(int) (h/360 * HSV.MAX_HUE);
				newhsv[1] =(int) (s*HSV.MAX_SATURATION);
				hsv[0] = h;
				hsv[1] = s;
				//色の配列が変更された場合、画像を変更する。
				drow();
				//プレビューON
				if(preview){
					switch (event.getAction()) {

		          case MotionEvent.ACTION_DOWN:
		          case MotionEvent.ACTION_MOVE:
		        	  //送信間隔を0.5秒以上空ける。
		        	  long newdate = new Date().getTime();

		        	  // The gap must be strictly more than SEND_WAIT_TIME: a move 600 ms after the
		        	  // last send goes out and restarts the clock, while one 300 ms after is
		        	  // dropped, not queued.
		        	  if(newdate - date > SEND_WAIT_TIME){
		        		  date = newdate;
		        		  colorChange.previewColor(context, newhsv);
		        	  }
		            break;

		          case MotionEvent.ACTION_UP:
		        	// Release is sent without the wait, so the lamps end on the colour under the
		        	// finger even if the last moves were dropped.
		        	colorChange.previewColor(context, newhsv);
		            break;

		          default:
		            break;
		        }
				}
				return true;
			}
		});
		mCircleColorPickerView.setIsTabret(MyApplication.getInstance().isTablet(context));

		//ライト明度変更処理。
		brightness.setMax(HSV.MAX_BRIGHTNESS);
		// Set before the listener is attached, so this starting value fires no callback and no
		// preview.
		brightness.setProgress(oldhsv[2]);

		brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Release sends without the wait, as ACTION_UP does for the picker, so the final
				// brightness reaches previewColor.
				hsv[2] = (float)seekBar.getProgress()/HSV.MAX_BRIGHTNESS;
				newhsv[2] = seekBar.getProgress();
				if(preview){
					colorChange.previewColor(context, newhsv);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress p becomes p / MAX_BRIGHTNESS, from 0 at the left end to 1 at
				// MAX_BRIGHTNESS.
				hsv[2] = (float)progress/HSV.MAX_BRIGHTNESS;
				newhsv[2] = progress;

				//色の配列が変更された場合、画像を変更する。
				drow();
				//プレビューON
				if(preview){
					long newdate = new Date().getTime();
		        	  //送信間隔を0.5秒以上空ける。
		        	  if(newdate - date > SEND_WAIT_TIME){
		        		  date = newdate;
		        		  colorChange.previewColor(context, newhsv);
		        	  }
				}

			}
		});
		//プレビュー機能のON/OFF
		if(preview){
			previewButton.setImageResource(R.drawable.btn_preview_on);
		}

		previewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning on saves the lamp list before the first preview send; turning off hands
				// that list back to updateOldColorlist.
				preview = !preview;
				if(preview){
					//プレビュー画面になったらボタンを変更する。
					((ImageView)v).setImageResource(R.drawable.btn_preview_on);
					saveHSV = colorChange.getOldColorlist();
					colorChange.previewColor(context, newhsv);
				}else{
					((ImageView)v).setImageResource(R.drawable.btn_preview);
					colorChange.updateOldColorlist(saveHSV);
				}
			}
		});

		// Preview is offered only while SettingData reports a bridge connection.
		if(!settingData.getisBridgeConnected(context)){
			previewButton.setVisibility(View.GONE);
		}


        // フレームレイアウトにViewをセット
        builder.setView(v);
        builder.setTitle(title);


        ///////////////////////////
        //OKボタン押下時の処理。//
        ///////////////////////////
        builder.setPositiveButton(R.string.settingpositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// doDialogClose runs first, so saveHSV goes back to updateOldColorlist before the
            	// listener sees the chosen colour.
            	doDialogClose();
                if (listener != null) {
                	listener.onSave(newhsv);
                }
                // 隠す
                dismissAllowingStateLoss();
            }
        });
        ///////////////////////////
        //cancelボタン押下時の処理。//
        ///////////////////////////
        builder.setNegativeButton(R.string.settingnegative, new DialogInterface.OnClickListener() {
            // cancelボタンタップ時の処理
            public void onClick(DialogInterface dialog, int whichButton) {
            	doDialogClose();
                if (listener != null) {
                	listener.onCancel();
                }
                // 隠す
                dismissAllowingStateLoss();
            }
        });

        return builder.create();
    }


    /**
     * タイトルを設定
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnClickListener(onButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * The new Handler belongs to the calling thread's looper, so the redraw happens later on that
     * thread rather than inside the touch or bar callback.
     */
    private void drow(){
    	Handler handler = new Handler();
        handler.post(run);
    }

    private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Brightness 0..1 maps into HSV value 0.5..1, so the sample never drops below half
			// value: hsv[2] = 0 draws 0.5, and 0.6 draws 0.8.
			float b = 0.5f + hsv[2]*0.5f;

			int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], b});
			lc.setImageBitmap(ColorSampleBitmap.getPickerImeage(color, context));
		}
	};

    /**
     * Receives the result: onSave gets newhsv after OK, and onCancel is called from the Cancel
     * button.
     */
    public interface onButtonClickListener extends EventListener {
        public void onSave(int[] newhsv);
        public void onCancel();
    }



    /**
     * The back key and a touch outside close the dialog as Cancel does, so the lamps are restored
     * too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        doDialogClose();
    }

    /**
     * Restores only when preview is on; otherwise updateOldColorlist is not called.
     */
    private void doDialogClose(){
    	if(preview){
   		 colorChange.updateOldColorlist(saveHSV);
   	 	}
    }
}

/*
 * Shows the four timer lengths (working, overconcentration, siesta, long siesta) as a list, each
 * row with a colored circle made from the stored color setting and a subtitle in whole minutes
 * read from SettingData. onCreate builds the circle bitmaps before createArraylist hangs them on
 * the rows, so that order matters. Tapping a row opens TimerSetDialog for that phase under a
 * picker theme. Confirming rebuilds the list from SettingData so the new length shows, and either
 * button switches back to the normal theme.
 */
package info.calvovex.android.huemoroid.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.data.SettingData;
import info.calvovex.android.huemoroid.dialog.TimerSetDialog;
import info.calvovex.android.huemoroid.widget.ColorSampleBitmap;
import info.calvovex.android.huemoroid.widget.Dialog2ButtonListener;
import info.calvovex.android.huemoroid.widget.SettingItem;
import info.calvovex.android.huemoroid.widget.SettingTimerListAdapter;

import java.util.ArrayList;

/**
 * 時間設定画面
 */
public class TimerSetActivity extends ActionBarActivity {
    /**
     * Singleton read for the current phase lengths; rows show them cast to int, so fractional
     * minutes are cut off.
     */
    private SettingData settingData;
    //リストのView
    private ListView lv;
    // セッティング
    private ColorSettingDB setting;
    /**
     * Circle images, one per phase, colored from ColorSettingDB record 1; createArraylist attaches
     * them to rows by index.
     */
    private Bitmap workingCircle;
    private Bitmap overconcentrationCircle;
    private Bitmap siestaCircle;
    private Bitmap longSiestaCircle;
    /**
     * コンテキスト
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingData = SettingData.getInstance();
        setting = new ColorSettingDB(getApplicationContext());

        context = this;

        // Each circle comes from the stored HSV of record 1L: HSV.intTofloat gives the float form
        // Color.HSVToColor takes, and ColorSampleBitmap draws it. These must exist before
        // createArraylist runs below, or the rows get null images.
        workingCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorWorking(1L))), context);
        overconcentrationCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorOverconcentration(1L))), context);
        siestaCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorSiesta(1L))), context);
        longSiestaCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorLongSiesta(1L))), context);

        lv = new ListView(this);
        lv.setAdapter(new SettingTimerListAdapter(this, createArraylist()));

        getSupportActionBar().setIcon(R.drawable.icon_timer);
        String title = getString(R.string.timer_setting_title) + getString(R.string.time_setting_title);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(lv);
    }

    @Override
    public void onAttachedToWindow () {

        // Rebuilt on attach because onDetachedFromWindow recycles them, and a recycled Bitmap
        // can't be drawn again.
        workingCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorWorking(1L))), context);
        overconcentrationCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorOverconcentration(1L))), context);
        siestaCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorSiesta(1L))), context);
        longSiestaCircle = ColorSampleBitmap.getImeage(Color.HSVToColor(HSV.intTofloat(setting.getColorLongSiesta(1L))), context);

        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow () {

        super.onDetachedFromWindow();

        // Frees the pixel memory of the four circles once the window is gone.
        workingCircle.recycle();
        overconcentrationCircle.recycle();
        siestaCircle.recycle();
        longSiestaCircle.recycle();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {

            // The up arrow enabled in onCreate closes this screen; returning true marks the item
            // as handled.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is shown under the theme from getThemeResId; both buttons switch back
                // to NormalTheme afterwards.
                setTheme(getThemeResId());
                // Rows are 0-based and the dialog takes a 1-based phase, so the first row
                // (working) opens phase 1.
                TimerSetDialog dialog = TimerSetDialog.createInstance(position+1);
                dialog.setDialogButtonListener(new Dialog2ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        // A new adapter re-reads SettingData, so the subtitle shows the length
                        // just saved.
                        lv.setAdapter(new SettingTimerListAdapter(context, createArraylist()));
                        setTheme(R.style.NormalTheme);
                        setContentView(lv);
                    }

                    @Override
                    public void onNegativeClick() {
                        setTheme(R.style.NormalTheme);
                    }
                });
                dialog.show(getSupportFragmentManager(), "timeset");
            }
        });
    }

    /**
     * Builds one row per entry of R.array.time, pairing it with the subtitle and circle at the
     * same index. The array must have at most four entries, since a fifth index into subtitle
     * would throw ArrayIndexOutOfBoundsException. Example: a working time of 25.0 gives "25"
     * followed by the min string.
     */
    private ArrayList<SettingItem> createArraylist() {
        String[] title = getResources().getStringArray(R.array.time);
        String min = getResources().getString(R.string.min);
        String workingtime = String.valueOf((int) settingData.getWorkingTime()) + min;
        String overconcentrationtime = String.valueOf((int) settingData.getOverconcentrationTime()) + min;
        String siestatime = String.valueOf((int) settingData.getSiestaTime()) + min;
        String longsiestatime = String.valueOf((int) settingData.getLongSiestaTime()) + min;

        String[] subtitle = {workingtime, overconcentrationtime, siestatime, longsiestatime};

        ArrayList<SettingItem> item = new ArrayList<SettingItem>();
        for(int i=0; i<title.length; i++) {
            SettingItem settingitem = new SettingItem();
            settingitem.setTitle(title[i]);
            settingitem.setSubtitle(subtitle[i]);
            item.add(settingitem);
            // Indexes 0 to 3 pick working, overconcentration, siesta and long siesta; the item is
            // already in the list, so setting its image after add still reaches the adapter.
            switch(i){
                case 0:
                    settingitem.setImage(workingCircle);
                    break;
                case 1:
                    settingitem.setImage(overconcentrationCircle);
                    break;
                case 2:
                    settingitem.setImage(siestaCircle);
                    break;
                case 3:
                    settingitem.setImage(longSiestaCircle);
                    break;
            }
        }
        return item;
    }

    @Override
    public int getThemeResId() {
        // Holo light style on Honeycomb and later, the plain NPHolo style before it.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.style.NPHolo_Light : R.style.NPHolo;
    }


}

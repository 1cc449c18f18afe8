/*
 * Shows the top timer settings menu: a list whose titles and subtitles come from two string
 * arrays, with every row sharing one icon decoded from R.drawable.md. Tapping a row opens the
 * color, time-length or lamp screen by its position. The icon is decoded in onCreate before the
 * list is built, decoded again on attach and recycled on detach.
 */
package info.calvovex.android.huemoroid.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.widget.SettingItem;
import info.calvovex.android.huemoroid.widget.SettingListAdapter;

import java.util.ArrayList;

/**
 *タイマー設定画面
 */
public class TimerSettingsActivity extends ActionBarActivity{

    private static final String TAG = TimerSettingsActivity.class.getSimpleName();
    private ListView lv;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decoded before createArraylist so the rows get a non-null image.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.md);

        lv = new ListView(this);
        lv.setAdapter(new SettingListAdapter(this, createArraylist()));

        getSupportActionBar().setIcon(R.drawable.icon_timer);
        getSupportActionBar().setTitle(R.string.timer_setting_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(lv);
    }

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();

        // Decoded again because onDetachedFromWindow recycles it, and a recycled Bitmap can't be
        // drawn.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.md);

    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();

        bitmap.recycle();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {

            // The up arrow set in onCreate finishes this screen and consumes the event.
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
                // Rows are 0-based, so the shift gives 1 for the first row; positions past the
                // third match no case and do nothing.
                switch(position+1) {
                    case 1:
                        startActivity(new Intent(TimerSettingsActivity.this, ColorSettingActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(TimerSettingsActivity.this, TimerSetActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(TimerSettingsActivity.this, LampSelectActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Builds one row per title, taking the subtitle at the same index, so timersettingsubtitle
     * must be at least as long as timersettingtitle. Every row gets the same bitmap object.
     */
    private ArrayList<SettingItem> createArraylist() {
        String[] title = getResources().getStringArray(R.array.timersettingtitle);
        String[] subtitle = getResources().getStringArray(R.array.timersettingsubtitle);
        int listlength = title.length;
        ArrayList<SettingItem> item = new ArrayList<SettingItem>();
        for(int i=0; i<listlength; i++) {
            SettingItem settingitem = new SettingItem();
            settingitem.setTitle(title[i]);
            settingitem.setSubtitle(subtitle[i]);
            settingitem.setImage(bitmap);
            item.add(settingitem);
        }
        return item;
    }

}

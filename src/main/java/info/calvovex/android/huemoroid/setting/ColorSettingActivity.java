/*
 * Lists the four timer phases, each with a circle bitmap drawn in its stored color, and lets the
 * user change that color. Colors live in ColorSettingDB under row id 1 as integer HSV triples;
 * createBitmap turns each into a bitmap, and createArraylist builds the rows from them. Below
 * Honeycomb a tap opens ColorPickerDialog; otherwise CircleColorPickerDialog opens, and its save
 * callback writes the new HSV values. Either way the list is rebuilt afterwards, and the rebuild
 * rereads the database.
 */
package info.calvovex.android.huemoroid.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.ColorSettingDB;
import info.calvovex.android.huemoroid.data.HSV;
import info.calvovex.android.huemoroid.dialog.CircleColorPickerDialog;
import info.calvovex.android.huemoroid.dialog.ColorPickerDialog;
import info.calvovex.android.huemoroid.widget.ColorSampleBitmap;
import info.calvovex.android.huemoroid.widget.Dialog2ButtonListener;
import info.calvovex.android.huemoroid.widget.SettingItem;
import info.calvovex.android.huemoroid.widget.SettingListAdapter;

import java.util.ArrayList;

public class ColorSettingActivity extends ActionBarActivity {

	private static final String TAG = ColorSettingActivity.class.getSimpleName();

	/**
	 * Holds the activity itself, and createBitmap passes it on to draw the bitmaps.
	 */
	private Context context;
	private ColorSettingDB setting;

	/**
	 * Replaced by each createBitmap call, which runs on create, on window attach and on every list
	 * rebuild.
	 */
	private Bitmap workingCircle;
	private Bitmap overconcentrationCircle;
	private Bitmap siestaCircle;
	private Bitmap longSiestaCircle;
	private ListView lv;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before createBitmap below, which reads both context and setting.
		context = this;
		setting = new ColorSettingDB(getApplicationContext());

		createBitmap();

		lv = new ListView(this);
		lv.setAdapter(new SettingListAdapter(this, createArraylist()));

		getSupportActionBar().setIcon(R.drawable.icon_timer);
		String title = getString(R.string.timer_setting_title) + getString(R.string.color_setting);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(lv);

	}

	@Override
	public void onAttachedToWindow() {
		// Makes fresh bitmaps when the window attaches, pairing with the recycling in
		// onDetachedFromWindow.
		createBitmap();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Recycles only the bitmaps the fields point to at this moment.
		workingCircle.recycle();
		overconcentrationCircle.recycle();
		siestaCircle.recycle();
		longSiestaCircle.recycle();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			b = true;
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Created on the UI thread, so runnables posted to it from dialog callbacks run on that
		// thread.
		handler = new Handler();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The old picker gets the row as a 1-based number, e.g. tapping the third row
				// passes 3.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ColorPickerDialog d = ColorPickerDialog.createInstance(getApplicationContext(),position+1,
							new Dialog2ButtonListener() {
						@Override
						public void onPositiveClick() {
							// A new adapter makes createArraylist run again, which redraws every
							// circle from the database.
							lv.setAdapter(new SettingListAdapter(context, createArraylist()));
							setContentView(lv);
						}

						@Override
						public void onNegativeClick() {
						}
					});
					d.show(getSupportFragmentManager(),"colorpic");

				} else {

					final CircleColorPickerDialog cpdialog = new CircleColorPickerDialog();
					// Positions 0 to 3 match the row order in createArraylist; any other position
					// opens the dialog with no data or title.
					switch (position) {
					case 0:
						cpdialog.setData(setting.getColorWorking(1L));
						cpdialog.setTitle(getString(R.string.workingtime));
						break;
					case 1:
						cpdialog.setData(setting.getColorOverconcentration(1L));
						cpdialog.setTitle(getString(R.string.overconcentrationtime));
						break;
					case 2:
						cpdialog.setData(setting.getColorSiesta(1L));
						cpdialog.setTitle(getString(R.string.siestatime));
						break;
					case 3:
						cpdialog.setData(setting.getColorLongSiesta(1L));
						cpdialog.setTitle(getString(R.string.longsiestatime));
						break;
					}
					cpdialog.setOnClickListener(new CircleColorPickerDialog.onButtonClickListener() {
						@Override
						public void onSave(final int[] hsv) {

							// Writes hue, saturation and value in array order, to the same row id
							// 1 the dialog was seeded from.
							switch (position) {
							case 0:
								setting.updateColorWorking(1L, hsv[0],hsv[1],hsv[2]);
								break;
							case 1:
								setting.updateColorOverconcentration(1L, hsv[0],hsv[1],hsv[2]);
								break;
							case 2:
								setting.updateColorSiesta(1L, hsv[0],hsv[1],hsv[2]);
								break;
							case 3:
								setting.updateColorLongSiesta(1L, hsv[0],hsv[1],hsv[2]);
								break;
							}
							// Posted rather than run at once, so the list rebuild happens on the
							// UI thread after the callback has returned.
							handler.post(new Runnable() {
								@Override
								public void run() {
									lv.setAdapter(new SettingListAdapter(context, createArraylist()));
									setContentView(lv);
								}
							});
						}

						@Override
						public void onCancel() {
						}
					});
					cpdialog.show(getSupportFragmentManager(), TAG);
				}
			}
		});
	}

	/**
	 * Titles come from the time string array; only its first four rows get a circle image, and any
	 * further row has none.
	 */
	private ArrayList<SettingItem> createArraylist() {
		String[] title = getResources().getStringArray(R.array.time);
		ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

		// Redraws the circles first so the rows show the colors now stored.
		createBitmap();

		for (int i = 0; i < title.length; i++) {
			SettingItem settingItem = new SettingItem();
			settingItem.setTitle(title[i]);
			settingItem.setSubtitle("");

			switch (i) {
			case 0:
				settingItem.setImage(workingCircle);
				break;
			case 1:
				settingItem.setImage(overconcentrationCircle);
				break;
			case 2:
				settingItem.setImage(siestaCircle);
				break;
			case 3:
				settingItem.setImage(longSiestaCircle);
				break;
			}
			settingItems.add(settingItem);
		}

		return settingItems;
	}

	/**
	 * Each stored int triple becomes the float HSV array that Color.HSVToColor needs, and the
	 * resulting color is drawn into a circle bitmap.
	 */
	private void createBitmap() {
		workingCircle = ColorSampleBitmap.getImeage(
				Color.HSVToColor(HSV.intTofloat(setting.getColorWorking(1L))),
				context);
		overconcentrationCircle = ColorSampleBitmap.getImeage(
				Color.HSVToColor(HSV.intTofloat(setting.getColorOverconcentration(1L))),
				context);
		siestaCircle = ColorSampleBitmap.getImeage(
				Color.HSVToColor(HSV.intTofloat(setting.getColorSiesta(1L))),
				context);
		longSiestaCircle = ColorSampleBitmap.getImeage(
				Color.HSVToColor(HSV.intTofloat(setting.getColorLongSiesta(1L))),
				context);

	}

}

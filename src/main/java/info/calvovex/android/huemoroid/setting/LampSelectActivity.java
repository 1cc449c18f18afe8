/*
 * Lists the lamps stored in LampSerectDB, each with a bitmap showing its on or off state in a
 * rotating color. Tapping a row flips that lamp's switch in the database and rebuilds the list so
 * the change shows. The database is opened in onCreate and closed in onDestroy.
 */
package info.calvovex.android.huemoroid.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.daoexample.LampSerect;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.LampSerectDB;
import info.calvovex.android.huemoroid.widget.LampSelectBitmap;
import info.calvovex.android.huemoroid.widget.SettingItem;
import info.calvovex.android.huemoroid.widget.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LampSelectActivity extends ActionBarActivity {

	private LampSerectDB setting;
	private Context context;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setting = new LampSerectDB(getApplicationContext());

		lv = new ListView(this);
		lv.setAdapter(new SettingListAdapter(this, createArraylist()));

		getSupportActionBar().setIcon(R.drawable.icon_timer);
		String title = getString(R.string.timer_setting_title)
				+ getString(R.string.lamp_setting);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(lv);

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

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Turns the 0-based row into a 1-based row id, e.g. the first row toggles id 1, so
				// lamp ids must follow the list order.
				Long i = 1L + position;

				// Reads the stored state and writes back the opposite one.
				if (setting.getSwich(i)) {
					setting.updateSwich(i, false);

				} else {
					setting.updateSwich(i, true);
				}

				// The new adapter rereads all lamps, so the tapped row shows its new state.
				lv.setAdapter(new SettingListAdapter(context, createArraylist()));
				setContentView(lv);

			}
		});
	}

	private ArrayList<SettingItem> createArraylist() {

		ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();
		List<LampSerect> list = setting.getLampList();

		// Four colors repeat in order, e.g. the fifth lamp (i = 4) gets color1 again.
		int colorlist[] = { getResources().getColor(R.color.color1),
				getResources().getColor(R.color.color2),
				getResources().getColor(R.color.color3),
				getResources().getColor(R.color.color4) };

		int i = 0;

		// Rows follow the order getLampList returns, which the position-to-id mapping in
		// onItemClick relies on.
		for (LampSerect ob : list) {

			SettingItem settingItem = new SettingItem();
			settingItem.setTitle(ob.getLampName());
			settingItem.setSubtitle("");
			settingItem.setImage(LampSelectBitmap.getBitmap(
					getApplicationContext(), ob.getSwich(), colorlist[(i
							% colorlist.length)]));

			settingItems.add(settingItem);

			i++;

		}

		return settingItems;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, once the activity is being destroyed.
		setting.close();
	}

}

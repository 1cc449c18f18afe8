/*
 * Binds SettingItem objects to rows of the timesettingitem layout, reusing each row's views
 * through a holder stored as its tag. Unlike SettingListAdapter, the subtitle is always left
 * visible and set straight from the item. Only the image is hidden when the item has none, as
 * INVISIBLE so its space stays.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.calvovex.android.huemoroid.R;

import java.util.ArrayList;

public class SettingTimerListAdapter extends BaseAdapter {

	private LayoutInflater inf;
	private ArrayList<SettingItem> settingItems;
	private Context context;

	public SettingTimerListAdapter(Context context,
			ArrayList<SettingItem> settingItems) {
		this.inf = LayoutInflater.from(context);
		this.settingItems = settingItems;
		this.context = context;

	}

	public int getCount() {
		return settingItems.size();
	}

	public Object getItem(int position) {
		return settingItems.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SettingListItem item;
		// A recycled row must come from this adapter, since its tag is cast to this class's own
		// holder type.
		if (view == null) {
			view = inf.inflate(R.layout.timesettingitem, null);
			item = new SettingListItem();
			item.title = (TextView) view.findViewById(R.id.timesettingtitle);
			item.subtitle = (TextView) view
					.findViewById(R.id.timesettingsubtitle);
			item.image = (ImageView) view.findViewById(R.id.timesettingimage);
			view.setTag(item);
		} else {
			item = (SettingListItem) view.getTag();
		}
		SettingItem settingItem = settingItems.get(position);
		item.title.setTextColor(context.getResources().getColor(
				R.color.setting_item_title));
		item.subtitle.setTextColor(context.getResources().getColor(
				R.color.setting_item_subtitle));
		item.title.setText(settingItem.getTitle());
		// There is no null or empty check here, so the subtitle view keeps its space even with
		// nothing to show.
		item.subtitle.setText(settingItem.getSubtitle());

		if (settingItem.getImage() != null) {
			item.image.setVisibility(View.VISIBLE);
			item.image.setImageBitmap(settingItem.getImage());
		} else
			item.image.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Replaces the list reference and tells attached views to rebind.
	 */
	public void updateData(ArrayList<SettingItem> settingItems) {
		this.settingItems = settingItems;
		this.notifyDataSetChanged();
	}

	class SettingListItem {

		private ImageView image;
		private TextView title, subtitle;
	}

}

/*
 * Binds a list of SettingItem objects to rows inflated from the settingitem layout, keeping each
 * row's views in a holder set as the row's tag so recycled rows skip the lookups. Subtitles are
 * hidden when null or empty, and images are made invisible when missing. updateData swaps in a new
 * list and notifies the list view.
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

public class SettingListAdapter extends BaseAdapter {

	private LayoutInflater inf;
	private ArrayList<SettingItem> settingItems;
	private Context context;

	public SettingListAdapter(Context context,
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
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SettingListItem item;
		if (view == null) {
			// With a null parent, the layout root's layout_* attributes are not applied.
			view = inf.inflate(R.layout.settingitem, null);
			item = new SettingListItem();
			item.title = (TextView) view.findViewById(R.id.settingtitle);
			item.subtitle = (TextView) view.findViewById(R.id.settingsubtitle);
			item.image = (ImageView) view.findViewById(R.id.settingimage);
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
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item left.
		if (settingItem.getSubtitle() != null
				&& !settingItem.getSubtitle().equals("")) {
			item.subtitle.setVisibility(View.VISIBLE);
			item.subtitle.setText(settingItem.getSubtitle());
		} else
			item.subtitle.setVisibility(View.GONE);

		// INVISIBLE rather than GONE, so a missing image still keeps its space in the row.
		if (settingItem.getImage() != null) {
			item.image.setVisibility(View.VISIBLE);
			item.image.setImageBitmap(settingItem.getImage());
		} else
			item.image.setVisibility(View.INVISIBLE);
		return view;
	}

	public void updateData(ArrayList<SettingItem> settingItems) {
		this.settingItems = settingItems;
		this.notifyDataSetChanged();
	}

	class SettingListItem {

		private ImageView image;
		private TextView title, subtitle;
	}

}

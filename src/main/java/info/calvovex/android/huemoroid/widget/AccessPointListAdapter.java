package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;

import info.calvovex.android.huemoroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists found bridges, one row each with its IP and MAC address. The adapter keeps its own copy
 * of the list, so the caller may change the list it passed in (the SDK's, refilled off the UI
 * thread) without the ListView seeing it until updateData is called.
 */
public class AccessPointListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PHAccessPoint> accessPoints;

	public AccessPointListAdapter(Context context, List<PHAccessPoint> accessPoints) {
		this.inflater = LayoutInflater.from(context);
		// A copy, so later changes to the caller's list are not seen until updateData.
		this.accessPoints = new ArrayList<PHAccessPoint>(accessPoints);
	}

	@Override
	public int getCount() {
		return accessPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return accessPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across updateData.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled views are reused as they are. A new view is inflated with the parent's
			// layout params but not attached; the ListView attaches it.
			view = inflater.inflate(R.layout.accesspoint_item, parent, false);
		}
		PHAccessPoint accessPoint = accessPoints.get(position);
		((TextView) view.findViewById(R.id.accesspoint_ip)).setText(accessPoint.getIpAddress());
		((TextView) view.findViewById(R.id.accesspoint_mac)).setText(accessPoint.getMacAddress());
		return view;
	}

	/**
	 * Shows the given bridges in place of the current ones.
	 */
	public void updateData(List<PHAccessPoint> accessPoints) {
		this.accessPoints = new ArrayList<PHAccessPoint>(accessPoints);
		notifyDataSetChanged();
	}

	public void clear() {
		// Clears only the adapter's copy; the list the caller passed in is not touched.
		accessPoints.clear();
		notifyDataSetChanged();
	}
}

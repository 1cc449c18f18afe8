package info.calvovex.android.huemoroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: a list of the four sections (Timer, Timer settings, Bridge settings,
 * About). Position 0 is selected when the fragment is created; a tap closes the drawer and reports
 * the position to the activity. The drawer opens by a swipe from the edge or a tap on the
 * action bar's home icon.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView drawerListView;
	private int currentSelectedPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement NavigationDrawerCallbacks, or this cast throws
		// ClassCastException.
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already run, so the activity hears position 0. There is no list view and no
		// drawerLayout yet, so only the position is stored and closeDrawer does nothing.
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		drawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, new String[] {
						getString(R.string.title_section1),
						getString(R.string.title_section2),
						getString(R.string.title_section3),
						getString(R.string.title_section4) }));
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// Applies the position stored before the view existed, e.g. the 0 from onCreate.
		drawerListView.setItemChecked(currentSelectedPosition, true);
		return drawerListView;
	}

	/**
	 * fragmentId is the id of this fragment's view in the activity layout, which the DrawerLayout
	 * holds as its drawer.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Call only while attached and after the activity layout is set. The activity must be an
		// ActionBarActivity, or the cast below throws.
		this.fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			// The options menu is enabled only when there is an action bar. Without it, the home
			// tap never reaches onOptionsItemSelected.
			setHasOptionsMenu(true);
		}
	}

	public boolean isDrawerOpen() {
		// Always false before setUp.
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	public void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
	}

	/**
	 * Marks the item as the checked one without calling back.
	 */
	public void changeCurrentSelectedPosition(int position) {
		// Stored even without a view, so onCreateView can check the right item later.
		currentSelectedPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
	}

	private void selectItem(int position) {
		changeCurrentSelectedPosition(position);
		closeDrawer();
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no selection is reported to a detached activity.
		callbacks = null;
	}

	// The home icon opens and closes the drawer.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Before setUp there is no drawer, so the tap goes to super.
		if (item.getItemId() == android.R.id.home && drawerLayout != null) {
			if (isDrawerOpen()) {
				closeDrawer();
			} else {
				drawerLayout.openDrawer(fragmentContainerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows an about screen with the app's installed version name and an image that opens a link. The
 * version comes from the package manager, and the link URL comes from a string resource and opens
 * in whatever app handles ACTION_VIEW.
 */
package info.calvovex.android.huemoroid.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.calvovex.android.huemoroid.R;

public class AboutActivity extends ActionBarActivity{
	ImageView about_link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getSupportActionBar().setIcon(R.drawable.about);
		getSupportActionBar().setTitle(R.string.about_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView version = (TextView) findViewById(R.id.version);
		about_link = (ImageView)findViewById(R.id.about_link);

		// Starts empty so a failed package lookup still fills the version string, just with no
		// version in it.
		String versionText = "";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(
					"info.calvovex.android.huemoroid", PackageManager.GET_ACTIVITIES);
			versionText = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 処理なし
		}

		version.setText(getString(R.string.st_version, versionText));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen instead of navigating to a parent activity.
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

		// Set in onResume, so each resume replaces the earlier listener with a new one.
		about_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.aboutlinkurl)));
				startActivity(intent);
			}
		});
	}
}

package info.calvovex.android.huemoroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ConnectionJobsTest extends AppTestBase {

	@Test
	public void firstBootOpensBridgeSearch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ShadowActivity shadow = shadowOf(main);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(HuemoroidFirstBootActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(HuemoroidFirstBootActivity.FIRSTBOOT, started[0].getIntExtra("from", 0));
	}
}

/*
 * Runs the start-up flow by building each activity with a Robolectric controller, taking the
 * Intent the previous screen started from its shadow and passing it to the next. Results are not
 * delivered between separately built activities, so the bridge search's result is handed to
 * MainActivity by hand. screen() lays the whole window out at 720×1280, draws it into a bitmap and
 * walks the view tree for its texts, numbering each pair of files in the order taken.
 */
package info.calvovex.android.huemoroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as the phone would, from its launcher activity, against the bridge stand-in:
 * the first start finds no stored bridge, searches, pairs by push-link and shows the connected
 * main screen. Each screen leaves a PNG and its visible texts in target/screens/. Run by the
 * README's start command; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	private final File dir = new File("target/screens");
	/**
	 * Counts screens taken; its value prefixes each file name.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen(main, "main");
		// The Intent MainActivity started; kept so the search result can be returned against it.
		Intent search = nextStarted(main);
		Activity boot = Robolectric.buildActivity(HuemoroidFirstBootActivity.class, search).setup().get();
		screen(boot, "bridge-search");
		// The list is filled only after the search finds a bridge, so this polls until it has a
		// row.
		waitFor(() -> boot.findViewById(R.id.bridgelistView) != null
				&& ((ListView) boot.findViewById(R.id.bridgelistView)).getCount() > 0);
		ListView list = (ListView) boot.findViewById(R.id.bridgelistView);
		screen(boot, "bridge-list");
		list.performItemClick(list, 0, 0);
		Intent pushlinkIntent = nextStarted(boot);
		Activity pushlink = Robolectric.buildActivity(PushlinkAuthenticationActivity.class, pushlinkIntent).setup().get();
		screen(pushlink, "pushlink");
		bridge.pressLinkButton();
		waitFor(() -> boot.isFinishing() && pushlink.isFinishing());
		// Forwards the search screen's result code and data to MainActivity as its
		// onActivityResult would receive them.
		shadowOf(main).receiveResult(search, shadowOf(boot).getResultCode(), shadowOf(boot).getResultIntent());
		waitFor(() -> ((TextView) main.findViewById(R.id.pushlink_ip)).getText().toString().equals(bridge.getAddress()));
		screen(main, "main-connected");
	}

	private Intent nextStarted(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		final Intent[] started = new Intent[1];
		// Lambdas may capture only effectively final locals, so the one-element array carries the
		// Intent out; getNextStartedActivity removes what it returns, so the array keeps the one
		// that ended the wait.
		waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	private void screen(Activity activity, String name) throws Exception {
		waitFor(() -> true);
		View decor = activity.getWindow().getDecorView();
		// EXACTLY specs give the decor view this size whatever the window's own size is, so every
		// PNG is 720×1280.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// "%02d-%s" gives "01-main" for the first shot and "05-main-connected" for the last.
		String base = String.format("%02d-%s", ++shot, name);
		try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
			// PNG is lossless; the quality of 100 is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter texts = new PrintWriter(new File(dir, base + ".txt"), "UTF-8")) {
			texts.println(activity.getTitle());
			writeTexts(decor, texts);
		}
		System.out.println("screen " + base + " written");
	}

	private void writeTexts(View view, PrintWriter texts) {
		// A view that is not VISIBLE is skipped along with all its children, so hidden text is
		// left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are written; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

/*
 * Renders round color swatches into square bitmaps sized in dp: a plain 13dp dot, or a 33dp dot
 * ringed in R.color.picker_frame.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import info.calvovex.android.huemoroid.R;

public class ColorSampleBitmap {
	
	public static Bitmap getImeage(final int color,final Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the pixel size. At density 2 the bitmap is 26px, and the circle of
		// radius 13 centered at 13,13 fills it.
		final Bitmap bitmap = Bitmap.createBitmap((int)(13 * density + 0.5f), (int)(13 * density + 0.5f), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getHeight()/2, paint);
		return bitmap;
	}
	public static Bitmap getPickerImeage(final int color,final Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		final Bitmap bitmap = Bitmap.createBitmap((int)(33 * density + 0.5f), (int)(33 * density + 0.5f), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.picker_frame));
		paint.setAntiAlias(true);
        canvas.drawCircle(bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f, bitmap.getHeight()/2.0f, paint);
        paint.setColor(color);
        // The inner radius is 1dp smaller, which leaves a 1dp frame. At density 3 the bitmap is
        // 99px, the outer radius is 49.5 and the inner radius is 46.5.
        canvas.drawCircle(bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f, (bitmap.getHeight()-1*2*density)/2, paint);
		return bitmap;
	}
}

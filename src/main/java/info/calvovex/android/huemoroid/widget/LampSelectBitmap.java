/*
 * Gives a lamp's list dot: a 13dp swatch in the lamp's color when checked, and in
 * R.color.circle_gray otherwise.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Bitmap;

import info.calvovex.android.huemoroid.R;

public class LampSelectBitmap {
	
	public static Bitmap getBitmap(Context context, boolean checked,int hsv_color) {
		Bitmap returnbm=null;
		if (checked){
			returnbm = ColorSampleBitmap.getImeage(hsv_color,context);
		} else {
			returnbm = ColorSampleBitmap.getImeage(context.getResources().getColor(R.color.circle_gray),context);
		}
		return returnbm;
	}
}

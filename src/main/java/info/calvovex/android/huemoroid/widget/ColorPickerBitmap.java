/*
 * Creates plain picker bitmaps: a 500 by 500 brightness ramp for one hue, or a solid fill of an
 * HSV color at a given size.
 */
package info.calvovex.android.huemoroid.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorPickerBitmap {
	static final int WIDTH = 500;
    static final int HEIGHT = 500;
    public static Bitmap getgradation(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        float hsv[] = new float[3];
        hsv[1] = 1.0f;
        // Each column gets one color at full saturation with value wid/500, so column 0 is black
        // and column 250 has value 0.5. Every row in a column is the same.
        for (int wid = 0; wid < WIDTH; wid++) {
            float value = (float)wid;
            if(wid != 0) {
                value = value / WIDTH;
            }else{
                value = 0;
            }
            hsv[0] = hue;
            hsv[2] = value;
            int color = Color.HSVToColor(hsv);
            for (int hei = 0; hei < HEIGHT; hei++) {
                bitmap.setPixel(wid, hei, color);
            }
        }
        return bitmap;
    }
    public static Bitmap getSingleColor(float[] hsv,int width,int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        int color = Color.HSVToColor(hsv);
        bitmap.eraseColor(color);
        return bitmap;
    }

}

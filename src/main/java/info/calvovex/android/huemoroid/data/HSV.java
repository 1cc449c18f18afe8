/*
 * Converts colours between Android's float HSV (hue 0..360 degrees, saturation and value 0..1) and
 * integer ranges of hue 0..65535 and saturation and brightness 0..254, and also holds one integer
 * triple with plain accessors.
 */
package info.calvovex.android.huemoroid.data;

public class HSV {
    public static final int MAX_BRIGHTNESS = 254;
    public static final int MAX_SATURATION = 254;
    public static final int MAX_HUE = 65535;
    int h, s, v;

    public static int[] floatToint(float[] f){
        // Casting truncates toward zero, so a round trip through intTofloat can come back slightly
        // lower; e.g. hue 180 gives 32767.5, stored as 32767, which maps back to about 179.997.
        int h  =  (int) (MAX_HUE *(f[0]/360));
        int s  =  (int) (f[1] *MAX_SATURATION);
        int v  =  (int) (f[2] *MAX_BRIGHTNESS);
        return new int[]{h,s,v};
    }

    public static float[] intTofloat(int[] i){
        float h = (i[0]/(float)MAX_HUE)*360;
        float s = (i[1]/(float)MAX_SATURATION);
        float v = (i[2]/(float)MAX_BRIGHTNESS);
        return new float[]{h,s,v};
    }

    public HSV(int h, int s, int v){

        this.h = h;
        this.s = s;
        this.v = v;

    }

    public void set(int h, int s, int v){
        setHue(h);
        setSaturation(s);
        setBrightness(v);
    }

    public int getHue() {
        return h;
    }


    public void setHue(int h) {
        this.h = h;
    }


    public int getSaturation() {
        return s;
    }


    public void setSaturation(int s) {
        this.s = s;
    }


    public int getBrightness() {
        return v;
    }

    public void setBrightness(int v) {
        this.v = v;
    }
}

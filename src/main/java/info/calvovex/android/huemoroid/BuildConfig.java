package info.calvovex.android.huemoroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

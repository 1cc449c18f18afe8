package info.calvovex.android.huemoroid.data;

import info.calvovex.android.huemoroid.R;

/**
 * Class to hold the countries list .
 */
public enum Country {
    /**
     * Default Country
     */
    DEFAULT(R.string.country_def),
    /**
     * English
     */
    ENGLISH(R.string.country_en),
    /**
     * Japan
     */
    JAPAN(R.string.country_jp);

    private int resId;

    /**
     * Each constant keeps the string resource that names it in the UI.
     */
    Country(int resid) {
        resId = resid;
    }

    /**
     * Method returns the resource id of the strings to which country list points to.
     * @return - Resource Id
     */
    public int getStringResId() {
        return resId;
    }
}

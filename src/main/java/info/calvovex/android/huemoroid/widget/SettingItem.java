package info.calvovex.android.huemoroid.widget;

import android.graphics.Bitmap;

/**
 * One row of the settings lists: a title, a subtitle and an image, each may be null.
 */
public class SettingItem {

	private String title;
	private String subtitle;
	/**
	 * Kept by reference; the item never copies or recycles the bitmap.
	 */
	private Bitmap image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}

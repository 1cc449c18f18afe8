/*
 * Draws one filled, anti-aliased circle 13dp across, in a color set through setColor, which
 * redraws it.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ListCircleView extends View {

	private final float SIZE = 13;
	private float x = 0.0f;
	private float y = 0.0f;
	/**
	 * Radius used before the first measure. onMeasure replaces it with half of SIZE in pixels.
	 */
	private float r = 19;
	private int color = 0xffffffff;
	public ListCircleView(final Context context,final AttributeSet attrs,final int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		x = r;
		y = r;
		// Overrides the white field default, so a new view is light gray until setColor is called.
		color = Color.parseColor("#e2e2e2");
	}

	public ListCircleView(final Context context) { this(context, null); }
	
	public ListCircleView(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }
	
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float density = getResources().getDisplayMetrics().density;
		// At density 2, r is 13 and the view measures 26 by 26, with the circle centered in it.
		r = SIZE * density / 2.0f;
		x = r;
		y = r;
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec((int)(r * 2.0f), MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec((int)(r * 2.0f), MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onDraw(final Canvas c) {
		c.drawCircle(x, y, r, getPaint());
		super.onDraw(c);
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	/**
	 * A new Paint is built for each draw, so it picks up the current color.
	 */
	private Paint getPaint() {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}
}

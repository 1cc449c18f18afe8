/*
 * Shows a rectangular chart with hue along x and saturation along y, plus a target marker.
 * setTargetPoint only stores fractions of HSV.MAX_HUE and HSV.MAX_SATURATION. The first onMeasure
 * turns them into a marker position and reports a scale to the OnMeasureListener, so both must be
 * set before layout. Touches clamp the marker to the chart and pass integer hue and saturation to
 * the TouchListener.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import info.calvovex.android.huemoroid.R;
import info.calvovex.android.huemoroid.data.HSV;

import java.util.EventListener;

public class ColorPickerView extends View {
	private Context 			context;
	private OnMeasureListener 	onmeasureListener;
	private TouchListener 		touchListener;
	/**
	 * Top-left of the marker bitmap. setx and sety hold the pending 0 to 1 start position.
	 */
	private float 				x = 10,y = 10;
	/**
	 * The chart bitmap's size times this value gives the drawn chart size.
	 */
	private float 				scale;
	private float				setx = 0,sety = 0;
	
	private Bitmap				colorpic,target;
	private Rect					colorPicRect = new Rect(),targetRect;
	private RectF					colorPicRectnew = new RectF();
	private int					width = 0,height = 0;
	/**
	 * True until the first measure, which is the only one that places the marker and calls the
	 * measure listener.
	 */
	private boolean				first;
	
	private final float DENSITY = getResources().getDisplayMetrics().density;
	private final float MARGIN = 0;
	private final float SPACE = 200;
	
	public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		colorpic 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.colorpichs);
		target 		= BitmapFactory.decodeResource(context.getResources(), R.drawable.target);
		colorPicRect.right 		= colorpic.getWidth();
		colorPicRect.bottom 	= colorpic.getHeight();
		targetRect = new Rect();
		targetRect.right		= target.getWidth();
		targetRect.bottom		= target.getHeight();
		first = true;
	}
	public ColorPickerView(final Context context) { this(context, null); }
	public ColorPickerView(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }
	
	@Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();
		// Reloaded because onDetachedFromWindow recycles both bitmaps.
		colorpic 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.colorpichs);
		target 		= BitmapFactory.decodeResource(context.getResources(), R.drawable.target);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		colorpic.recycle();
		target.recycle();
	}

	/***
	 * @param [in]width		Viweに指定された幅
	 * @param [in]height	Viweに指定された高さ
	 * @param [out]width	スケール後のcolrpicture幅
	 * @param [out]height	スケール後のcolrpicture高さ
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float scale = 1.0f;
		width 	= MeasureSpec.getSize(widthMeasureSpec);
		height 	= MeasureSpec.getSize(heightMeasureSpec);
		// Fits the chart along the shorter side after reserving half of SPACE in dp. With width
		// 1080, density 3 and a 360px chart, the full fit is 3.0. Removing 300px leaves 780, so
		// the stored scale is 780/360, about 2.17, and the height follows the chart's aspect
		// ratio.
		if(width <= height) {
		    scale = (float)width / colorpic.getWidth();
            width -= (int) (DENSITY * MARGIN * 0.5f) + (int) (DENSITY * SPACE * 0.5f);
		    this.scale = (float) width / colorpic.getWidth();
		    height = (int) (colorpic.getHeight() * this.scale);
		} else {
		    scale = (float)height / colorpic.getHeight();
            height -= (int) (DENSITY * MARGIN * 0.5f) + (int) (DENSITY * SPACE * 0.5f);
		    this.scale = (float)height / colorpic.getHeight();
            width = (int) (colorpic.getWidth() * this.scale);
		}
        // The listener gets the smaller of the full-fit scale and the reduced scale.
        if(scale > this.scale) {
            scale = this.scale;
        }
		colorPicRectnew.right	= width;
		colorPicRectnew.bottom	= height;
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		if(first) {
	        first = false;
			changeTargetPoint(colorPicRectnew.right*setx,colorPicRectnew.bottom*sety);
			invalidate();
            if(!this.isInEditMode()) {
                onmeasureListener.onMeasureListener(scale);
            }
		}
	}
	
	@Override
	protected void onDraw(final Canvas c) {
		c.clipRect(colorPicRectnew, Region.Op.REPLACE);
		c.drawBitmap(colorpic, colorPicRect, colorPicRectnew, null);
		c.clipRect(colorPicRectnew, Region.Op.REPLACE);
		c.drawBitmap(target,x,y,null);
		super.onDraw(c);
	}
	
	/**
	 * Clamps so the marker's center stays on the chart, then shifts by half the marker size
	 * because drawBitmap takes the top-left corner.
	 */
	public void changeTargetPoint(float x,float y) {
		if(x < 0){
			x = 0;
		}else if(x > colorPicRectnew.right) {
			x = colorPicRectnew.right;
		}
		if(y < 0) {
			y = 0;
		} else if(y > colorPicRectnew.bottom) {
			y = colorPicRectnew.bottom;
		}
		this.x = x - targetRect.right / 2.0f;
		this.y = y - targetRect.bottom / 2.0f;
		invalidate();
	}
	
	public void setTargetPoint(int h,int s) {
		setx = (float)h/HSV.MAX_HUE;
		sety = (float)s/HSV.MAX_SATURATION;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    changeTargetPoint(event.getX(), event.getY());
	    // These values come from the raw coordinates, not the clamped ones, so a drag past the
	    // edge can report values below 0 or above the maximum. At half the chart width, hue is
	    // half of HSV.MAX_HUE, truncated.
	    int x = (int) (HSV.MAX_HUE * (event.getX() / colorPicRectnew.right));
		int y = (int) (HSV.MAX_SATURATION * (event.getY() / colorPicRectnew.bottom));
		return touchListener.Touchevent(event,x,y);
	}
	
	public void setTouchListener(final TouchListener l) {
		touchListener = l;
	}
	
	public void setOnMeasureListener(final OnMeasureListener listener) {
        onmeasureListener = listener;
    }
	
	public interface TouchListener extends EventListener {
		public abstract boolean Touchevent(MotionEvent event, int x,int y);
	}
	
	public interface OnMeasureListener extends EventListener {
        public abstract void onMeasureListener(float scale);
    }
}

/*
 * Draws a circular hue wheel with a target marker, and maps a touch to an angle in degrees and a
 * distance ratio from 0 to 1. onMeasure sizes the wheel and resets the radius and center. A touch
 * goes through changeTargetPoint, which moves the marker through changeTargetPointXY and reports
 * the pair to the OnTouchEventListener. saveAngle and saveYLengthRatio keep the last position, so
 * onSizeChanged can place the marker again on the resized wheel.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import info.calvovex.android.huemoroid.R;

import java.util.EventListener;

public class CircleColorPickerView extends View {

	// DEBUG
	private final static String TAG = CircleColorPickerView.class.getSimpleName();
	
	/** portrait mode size */
	private static final float PORTRAIT_SIZE = 50;
	
	private Context 				context;
	private OnTouchEventListener 	listener;
	private Bitmap					rainbowCircle, target;
	/**
	 * Source bounds of the wheel bitmap. rainbowCircleRectF is the on-screen rectangle it is
	 * scaled into, always anchored at 0,0.
	 */
	private Rect					rainbowCircleRect = new Rect();
	private RectF					rainbowCircleRectF = new RectF(), targetRect = new RectF();
	/**
	 * Top-left corner at which the marker bitmap is drawn, not its center.
	 */
	private float					targetX = -1, targetY = -1;
	private float					rainbowCircleRadius,targetRadius,centerX,centerY;
	private boolean 				isTabret;
	/**
	 * Holds the exact angle passed to Math.toRadians by whichever setter ran last.
	 */
	private float					saveAngle,saveYLengthRatio;
	
	public CircleColorPickerView(final Context context,final AttributeSet attrs,final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		rainbowCircle =	BitmapFactory.decodeResource(context.getResources(), R.drawable.rainbow_circle);
		target 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.target);
		rainbowCircleRect.right 	= rainbowCircle.getWidth();
		rainbowCircleRect.bottom 	= rainbowCircle.getHeight();
		rainbowCircleRectF.set(rainbowCircleRect);
		targetRect.right			= target.getWidth();
		targetRect.bottom			= target.getHeight();
		rainbowCircleRadius			= rainbowCircleRectF.right/2.0f;
		targetRadius				= targetRect.right/2.0f;
		centerX						= rainbowCircleRectF.right/2.0f;
		centerY						= rainbowCircleRectF.bottom/2.0f;
		targetX						= rainbowCircleRadius/2.0f-targetRect.centerX();
		targetY						= rainbowCircleRadius/2.0f-targetRect.centerY();
	}
	
	public CircleColorPickerView(final Context context) { this(context, null); }
	public CircleColorPickerView(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }
	
	@Override
	protected void onAttachedToWindow() {
        // Decoded again because onDetachedFromWindow recycles both bitmaps, and a recycled bitmap
        // cannot be drawn.
        super.onAttachedToWindow();
		rainbowCircle 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.rainbow_circle);
		target 			= BitmapFactory.decodeResource(context.getResources(), R.drawable.target);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		rainbowCircle.recycle();
		target.recycle();
	}
	
	/**
	 * Rainbow Circleの表示サイズを計算して設定<br>
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float density,plussize;
		density = getResources().getDisplayMetrics().density;
		// Portrait and tablet sizes add 50dp. With a 300px bitmap at density 2, portrait gives
		// 400px and tablet gives (300+100)*1.5 = 600px, while landscape keeps 300px.
		plussize = PORTRAIT_SIZE * density;
		if (isTabret){
			rainbowCircleRectF.set(0, 0,(rainbowCircle.getWidth()+plussize)*1.5f,(rainbowCircle.getHeight()+plussize)*1.5f);
		} else {
			Configuration config = getResources().getConfiguration();
			if (config.orientation==Configuration.ORIENTATION_PORTRAIT){
				rainbowCircleRectF.set(0, 0,rainbowCircle.getWidth()+plussize,rainbowCircle.getHeight()+plussize);
			}else{
				rainbowCircleRectF.set(rainbowCircleRect);
			}
		}
		rainbowCircleRadius	= rainbowCircleRectF.centerX();
		centerX	= rainbowCircleRectF.right/2.0f;
		centerY	= rainbowCircleRectF.bottom/2.0f;
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec((int) rainbowCircleRectF.right, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) rainbowCircleRectF.bottom, MeasureSpec.EXACTLY));
		invalidate();
	}
	
	/**
	 * 端末が回転したときに選択場所を設定
	 */
	@Override
	protected void onSizeChanged(final int w,final int h,final int oldw,final int oldh) {
		// Passing -saveAngle undoes the negation inside setTargetPoint, so the marker is
		// recomputed at the same angle and ratio against the new radius and center.
		setTargetPoint(-this.saveAngle, this.saveYLengthRatio);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Both draws are clipped to the wheel rectangle, so a marker at the rim is cut at the edge.
	 */
	@Override
	protected void onDraw(final Canvas c) {
		c.clipRect(rainbowCircleRectF, Region.Op.REPLACE);
		c.drawBitmap(rainbowCircle, rainbowCircleRect, rainbowCircleRectF, getPaint());
		c.clipRect(rainbowCircleRectF, Region.Op.REPLACE);
		c.drawBitmap(target,targetX,targetY,getPaint());
		super.onDraw(c);
	}
	
	private Paint getPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		return paint;
	}
	
	public void setIsTabret(boolean b) {
		isTabret = b;
	}
	
	/**
	 * H値（色相、度）とS値（彩度 0.0～1.0）からターゲットの座標を計算して設定
	 */
	public void setTargetPoint(float h,float s) {
		// Negating h turns hue into a screen angle, and because y grows downward, hue 90 lands
		// above the center. This method does not invalidate, so the new position shows on the next
		// redraw.
		final double degree;
		final float pointX, pointY;
		saveAngle = -h;
		saveYLengthRatio = s;
		degree = Math.toRadians(-h);
		pointX = (float) ((rainbowCircleRadius * s) * Math.cos(degree) + centerX);
		pointY = (float) ((rainbowCircleRadius * s) * Math.sin(degree) + centerY);
		targetX = pointX - targetRadius;
		targetY = pointY - targetRadius;
	}
	
	/**
	 * TargetPoint edit
	 */
	public void invalidateTargetPoint(float h,float s) {
		// Takes a hue like setTargetPoint but also redraws.
		changeTargetPointXY(-h, s);
	}
	
	/**
	 * タッチ座標から角度（度）と中心からの距離の比率（0.0～1.0）を計算<br>
	 */
	private float[] changeTargetPoint(final MotionEvent event) {
		float[] array = new float[2];
		// Axes are swapped and measured from the radius, which equals the center. A touch d pixels
		// right of center gives x=0, y=d, atan2(0,-d)=180, so the angle is 360, and a touch below
		// gives 270. The ratio is clamped, so a touch outside the wheel puts the marker on the
		// rim.
		float x = event.getY() - rainbowCircleRadius,
				y = event.getX() - rainbowCircleRadius;
		float absX = Math.abs(x);
		float absY = Math.abs(y);
		double val = Math.sqrt(absX * absX + absY * absY);
		array[0] = (float) (Math.toDegrees(Math.atan2(x, -y)) + 180.0);
		array[1] = Math.max(0.0f, Math.min(1.0f, (float) (val / rainbowCircleRadius)));
		// Negating the angle again puts the marker under the finger: -360 points right and -270
		// points down.
		changeTargetPointXY(-array[0], array[1]);
		return array;
	}
	
	private void changeTargetPointXY(float h,float s) {
		saveAngle = h;
		saveYLengthRatio = s;
		final double degree;
		degree = Math.toRadians(h);
		final float pointX = (float) ((rainbowCircleRadius * s) * Math.cos(degree) + centerX);
		final float pointY = (float) ((rainbowCircleRadius * s) * Math.sin(degree) + centerY);
		targetX = pointX - targetRadius;
		targetY = pointY - targetRadius;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The listener is called unconditionally, so it must be set before touches arrive. Its
		// return value decides whether the event is consumed.
		float[] array = changeTargetPoint(event);
		return listener.onTouch(event,array[0],array[1]);
	}
	
	public void setOnTouchEventListener(final OnTouchEventListener l) {
		listener = l;
	}
	
	public interface OnTouchEventListener extends EventListener {
		public abstract boolean onTouch(MotionEvent event, float angle, float len);
	}
}

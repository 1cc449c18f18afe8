/*
 * Scrolls a bitmap line sideways one pixel per frame, tiling copies so it fills the view's width.
 * The bitmap is decoded on attach and recycled on detach. onMeasure reads the bitmap's height, so
 * it relies on attach having decoded it first. Each onDraw posts a Runnable that invalidates 10 ms
 * later, so drawing keeps itself going.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import info.calvovex.android.huemoroid.R;

public class RainbowLineView extends View {

	private Paint paint;
	private Bitmap line;
	private int lineWidth;

	private int movePictX;
	private int scaleX = 0;
	private Rect lineRect;

	private Context con;
	private Handler handler;

	private int screenWidth;

	private static final long delayMillis = 10;

	private Runnable run = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	public RainbowLineView(Context context) {
		this(context, null);
	}

	public RainbowLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RainbowLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
		lineRect = new Rect();
		movePictX = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		handler = new Handler();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		line = BitmapFactory.decodeResource(con.getResources(), R.drawable.line);
		lineWidth = line.getWidth();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		line.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (line != null) {
			canvas.clipRect(lineRect);

			canvas.drawBitmap(line, -movePictX, 0, paint);
			if (screenWidth <= lineWidth) {
				if (movePictX + screenWidth >= lineWidth) {
					canvas.drawBitmap(line, screenWidth
							- (screenWidth - (lineWidth - movePictX)), 0, paint);
				}
			} else {
				for (int i = 1; i <= scaleX; i++) {
					canvas.drawBitmap(line, screenWidth
							- (screenWidth - ((lineWidth * i) - movePictX)), 0,
							paint);
				}
			}

			// The offset runs from 0 to lineWidth inclusive, then wraps to 0.
			if (movePictX + 1 > lineWidth) {
				movePictX = 0;
			} else {
				movePictX++;
			}

		}
		super.onDraw(canvas);
		handler.postDelayed(run, delayMillis);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);

		lineRect.bottom = line.getHeight();
		lineRect.right = screenWidth;

		if (screenWidth > lineWidth) {
			scaleX = (screenWidth / lineWidth) + 1;
		} else {
			scaleX = 0;
		}

		// A spec built with UNSPECIFIED mode equals its raw size, so the view measures to the spec
		// width by the bitmap height.
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec(lineRect.right, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(lineRect.bottom,
						MeasureSpec.UNSPECIFIED));
	}

}

/*
 * Draws a circular timer chart into an offscreen ARGB_4444 bitmap on each draw and copies it to
 * the view. Segment sizes come from the working, overconcentration and siesta times, which
 * resettingAngle turns into degrees. changeTimer sets pcount (1 to 5) and the elapsed seconds;
 * these choose the colours and the size of the timer wedge, and pcount 5 switches the scale to the
 * long siesta time. onMeasure sizes the circle to 234 dp, half as large again on tablets, and
 * rebuilds the bitmap to match.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import info.calvovex.android.huemoroid.R;

public class TimerNewCircleView extends ImageView {
	private static final String TAG = TimerNewCircleView.class.getSimpleName();

	private final static float WIDTH = 234F;
	private final static float HEIGHT = 234F;

	private float density;

	private final static int TIMER_CIRCLE_MARGIN = 2;

	/**
	 * Colours are static, so all instances share them, and each construction reloads them from
	 * resources.
	 */
	private static class CircleColor {
		public static int TIMER, WORKING, OVERCONCENTRATION, SIESTA, LONGSIESTA,
				BG;

		// ここで値の設定
		public static void setCircleColor(Context con) {
			TIMER = con.getResources().getColor(R.color.circle_timer);
			WORKING = con.getResources().getColor(R.color.circle_working);
			OVERCONCENTRATION = con.getResources().getColor(
					R.color.circle_overconcentration);
			SIESTA = con.getResources().getColor(R.color.circle_siesta);
			LONGSIESTA = con.getResources().getColor(R.color.circle_longsiesta);
			BG = con.getResources().getColor(R.color.circle_background);
		}
	}

	private float width, height;// 外径
	private Rect baseRect = new Rect();// 計算用
	private Rect fullBaseRect = new Rect();// 計算用
	private RectF fullRect = new RectF();
	private RectF circleRect = new RectF();

	private float baseAngle;
	private float angleTime;
	private float angleWorking;
	private float angleOverconcentration;
	private float angleSiesta;

	private float secWorking, secOverconcentration, secSiesta, secLongsiesta;
	private float secTime;

	private Bitmap bitmap = null;
	private int alpha = 255 / 5;

	/**
	 * pcount 4 paints the siesta arc in the timer colour, and pcount 5 fills the whole circle with
	 * the long siesta colour.
	 */
	private int pcount = 1;

	private boolean isSemitransparent;

	private int ptest = 1;
	private float timetest = 0;

	private boolean isTablet = false;

	public TimerNewCircleView(Context context) {
		this(context, null);
	}

	public TimerNewCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimerNewCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CircleColor.setCircleColor(context);

		isSemitransparent = false;
		// 定義しておく
		fullBaseRect.set(-TIMER_CIRCLE_MARGIN, -TIMER_CIRCLE_MARGIN, 0, 0);
		// fullRect's right edge stays 0 until a size is set, so newBitmap returns null and nothing
		// is drawn before then.
		fullRect.set(fullBaseRect);

		angleOverconcentration = secOverconcentration * baseAngle;
		angleSiesta = secSiesta * baseAngle;
	}

	// bitmap作るので、ここで
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bitmap = newBitmap();
	}

	private Bitmap newBitmap() {
		return fullRect.right <= 0 ? null : Bitmap.createBitmap(
				(int) this.fullRect.right, (int) this.fullRect.bottom,
				Bitmap.Config.ARGB_4444);// 一番少ないやつ
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// bitmap is still null when no size was set before attach and no measure came since.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Builds a wedge from the circle's centre along circleRect's arc; canvas angles start at 3
	 * o'clock and grow clockwise, so -90 is the top.
	 */
	private Path getClipPath(float start, float angle) {
		Path path = new Path();
		path.setLastPoint((circleRect.right) / 2, (circleRect.bottom) / 2);
		path.arcTo(circleRect, start, angle);
		path.close();
		return path;
	}

	private Path getTimerClipPath(float start, float angle) {
		Path path = new Path();
		path.setLastPoint((circleRect.right) / 2, (circleRect.bottom) / 2);
		// Same wedge but along fullRect, which shares the centre and reaches TIMER_CIRCLE_MARGIN
		// further out, so the timer wedge covers the circle's edge.
		path.arcTo(fullRect, start, angle);
		path.close();
		return path;
	}

	private Path getCirclePath() {
		Path path = new Path();
		// The x centre and the radius both come from height, so the circle fits circleRect only
		// while it is kept square.
		path.addCircle((circleRect.bottom) / 2, (circleRect.right) / 2,
				(circleRect.bottom) / 2, Path.Direction.CCW);
		path.close();
		return path;
	}

	private Paint getPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getPaint(int color) {
		return getPaint(color, isSemitransparent);
	}

	/**
	 * When isColored is true, the RGB is kept and the alpha is replaced by 51; otherwise the
	 * colour is used as given.
	 */
	private Paint getPaint(int color, boolean isColored) {
		Paint paint = getPaint();
		if (isColored) {
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);
			paint.setColor(Color.argb(alpha, r, g, b));
		} else {
			paint.setColor(color);
		}

		return paint;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (createBitmap(bitmap)) {
			// Source and destination rectangles are equal, so the bitmap is copied unscaled with
			// its origin at the view's origin.
			canvas.drawBitmap(this.bitmap, this.fullBaseRect, this.fullRect,
					getPaint());
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Density 2 gives a 468 px circle and a 470 px bitmap, or 702 and 704 px on a tablet.
		density = getResources().getDisplayMetrics().density;// ここではこれでOKっぽい
		if (isTablet)
			setCircleSize(WIDTH * density * 1.5F, HEIGHT * density * 1.5F);
		else
			setCircleSize(WIDTH * density, HEIGHT * density);

		bitmap = newBitmap();

		// Specs built with UNSPECIFIED mode equal their raw sizes, so the view measures exactly to
		// the circle.
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec((int) (circleRect.right),
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						(int) (circleRect.bottom), MeasureSpec.UNSPECIFIED));

		invalidate();
	}

	private boolean createBitmap(Bitmap bitmap) {
		boolean result = false;
		if (bitmap != null) {
			Canvas cavasBitmap = new Canvas(bitmap);
			// 何も書いてない円
			cavasBitmap.clipPath(getCirclePath(), Region.Op.REPLACE);
			// REPLACE discards the previous clip, so each later segment is bounded only by its own
			// wedge path, not by this circle.
			cavasBitmap.drawPaint(getPaint(CircleColor.BG, false));

			// 休憩(長)
			if (pcount == 4) {
				cavasBitmap
						.clipPath(getClipPath(-90, angleSiesta), Region.Op.REPLACE);
				cavasBitmap.drawPaint(getPaint(CircleColor.TIMER));
			} else if (pcount == 5) {
				cavasBitmap.clipPath(getCirclePath(), Region.Op.REPLACE);
				cavasBitmap.drawPaint(getPaint(CircleColor.LONGSIESTA));
			} else {
				cavasBitmap
						.clipPath(getClipPath(-90, angleSiesta), Region.Op.REPLACE);
				cavasBitmap.drawPaint(getPaint(CircleColor.SIESTA));
			}

			// With working 1500 s, overconcentration 300 s and siesta 300 s, siesta covers -90 to
			// -30 and overconcentration -30 to 30, while working sweeps 240 degrees
			// counterclockwise from -90 to 30, filling the circle.
			if (pcount != 5) {
				// 過集中
				cavasBitmap.clipPath(
						getClipPath(angleSiesta - 90, angleOverconcentration),
						Region.Op.REPLACE);
				cavasBitmap.drawPaint(getPaint(CircleColor.OVERCONCENTRATION));
			}

			// 作業中
			if (pcount != 5) {
				cavasBitmap.clipPath(getClipPath(-90, -angleWorking),
						Region.Op.REPLACE);
				cavasBitmap.drawPaint(getPaint(CircleColor.WORKING));
			}

			// The timer wedge grows counterclockwise from the top by angleTime and is always
			// opaque.
			cavasBitmap.clipPath(getTimerClipPath(-90, -angleTime),
					Region.Op.REPLACE);
			cavasBitmap.drawPaint(getPaint(CircleColor.TIMER, false));

			result = true;
		}

		return result;
	}

	/*
	 * widthをセットします。
	 */
	public void setCircleWidth(float circleWidth) {
		// Keeps the four rectangles' right edges in step; the bitmap is not resized here, only on
		// the next attach or measure.
		this.width = circleWidth;
		this.baseRect.right = (int) this.width;
		this.circleRect.right = this.width;
		this.fullBaseRect.right = (int) this.width + TIMER_CIRCLE_MARGIN;
		this.fullRect.right = this.width + TIMER_CIRCLE_MARGIN;
	}

	/*
	 * circle widthの値を取得します。
	 */
	public float getCircleWidth() {
		return this.width;
	}

	/*
	 * heightをセットします。
	 */
	public void setCircleHeight(float circleHeight) {
		this.height = circleHeight;
		this.baseRect.bottom = (int) this.height;
		this.circleRect.bottom = this.height;
		this.fullBaseRect.bottom = (int) this.height + TIMER_CIRCLE_MARGIN;
		this.fullRect.bottom = height + TIMER_CIRCLE_MARGIN;
	}

	/*
	 * circle heightの値を取得します。
	 */
	public float getCircleHeight() {
		return this.height;
	}

	public void setCircleSize(float circleWidth, float circleHeight) {
		setCircleWidth(circleWidth);
		setCircleHeight(circleHeight);
		invalidate();
	}

	/*
	 * 集中時間
	 */
	public void setWorkingTime(float secWorking) {
		// resettingAngle applies the working-plus-siesta scale even when pcount is 5, and no
		// redraw is requested until the next changeTimer or invalidate.
		this.secWorking = secWorking;
		resettingAngle();
	}

	/*
	 * 過集中時間
	 */
	public void setOverconcentrationTime(float secOverconcentration) {
		this.secOverconcentration = secOverconcentration;
		resettingAngle();
	}

	/*
	 * 休憩時間
	 */
	public void setSiestaTime(float secSiesta) {
		this.secSiesta = secSiesta;
		resettingAngle();
	}

	/*
	 * 長休憩時間
	 */
	public void setLongSiestaTime(float secLongsiesta) {
		// Only stored; it takes effect when changeTimer next switches pcount to 5.
		this.secLongsiesta = secLongsiesta;
	}

	/*
	 * 上記すべて
	 */
	public void setTime(float secWorking, float secOverconcentration,
			float secSiesta, float secLongsiesta) {
		this.secWorking = secWorking;
		this.secOverconcentration = secOverconcentration;
		this.secSiesta = secSiesta;
		this.secLongsiesta = secLongsiesta;
		resettingAngle();
	}

	/*
	 * 半透明にするかしないか
	 */
	public void setSemitransparent(boolean isSemitransparent) {
		this.isSemitransparent = isSemitransparent;
		invalidate();
	}

	public void setIsTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	/*
	 * タイマー0に戻す
	 */
	public void reset() {
		changeTimer(1, 0);
	}

	/**
	 * Degrees per second are 360 over working plus siesta, so 1500 s and 300 s give 0.2, and
	 * working minus overconcentration (1200 s) becomes 240 degrees; a total of 0 gives an infinite
	 * baseAngle.
	 */
	private void resettingAngle() {
		secTime = secWorking + secSiesta;
		baseAngle = (360F / secTime);
		angleWorking = ((secWorking - secOverconcentration) * baseAngle);
		angleOverconcentration = secOverconcentration * baseAngle;
		angleSiesta = secSiesta * baseAngle;
	}

	/*
	 * 長休憩のため、時間目盛を変更
	 */
	private void changeLongSiestaTime() {
		// The long siesta alone now fills the circle, so 900 s gives 0.4 degrees per second.
		secTime = secLongsiesta;
		baseAngle = (360F / secLongsiesta);
	}

	/**
	 * Runs one tick a second later: it counts timetest up to secTime, then resets it and moves
	 * ptest through 1 to 5, and redraws through changeTimer; it does not reschedule itself.
	 */
	private void testInvalidate() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (timetest == secTime) {
					timetest = 0;
					if (ptest != 5)
						ptest++;
					else
						ptest = 1;
				} else {
					timetest++;
				}
				changeTimer(ptest, timetest);
			}

		}, 1000);
	}

	/*
	 * タイマー時間をセット。セットするときにタイマー描画も同時に行う。
	 */
	public void changeTimer(int p, float timer) {
		// The scale is recomputed only when pcount changes; leaving 5 restores the
		// working-plus-siesta scale.
		if (pcount != p) {
			pcount = p;
			if (pcount == 5) {
				changeLongSiestaTime();
			} else {
				resettingAngle();
			}
		}
		// A baseAngle of 0.2 with 450 s elapsed gives a 90 degree timer wedge.
		angleTime = baseAngle * timer;
		invalidate();
	}

}

/*
 * Draws a circular progress ring with a filled inner circle, a background ring, a progress arc and
 * centered text. Sizes and colors come from styled attributes with density-based defaults.
 * setProgress, setDefaultText and alwaysShowDefaultText store their value and call invalidate, and
 * onDraw computes the geometry from the view's current size.
 */
package talteza.android.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talteza.android.library.R;

/**
 * 圆环进度：内圆、环形背景、按进度（0-100）绘制的圆弧，中间显示百分比或默认文字
 */
public class TasksCompletedView extends View {
	/**
	 * Preferred ring radius in px, to the stroke's center line; onDraw shrinks it when the view is
	 * too small.
	 */
	private final float radius;
	private final float strokeWidth;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private String defaultText;
	private boolean alwaysShowDefaultText;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
		// Defaults are 40 dp for the radius and 6 dp for the stroke, converted with the screen
		// density.
		radius = a.getDimension(R.styleable.TasksCompletedView_tc_radius, 40 * density);
		strokeWidth = a.getDimension(R.styleable.TasksCompletedView_tc_strokeWidth, 6 * density);
		circlePaint.setColor(a.getColor(R.styleable.TasksCompletedView_tc_circleColor, 0x00000000));
		ringBgPaint.setColor(a.getColor(R.styleable.TasksCompletedView_tc_ringBackgroundColor, 0x33FFFFFF));
		ringPaint.setColor(a.getColor(R.styleable.TasksCompletedView_tc_ringColor, 0xFF33B5E5));
		textPaint.setColor(a.getColor(R.styleable.TasksCompletedView_tc_textColor, 0xFFFFFFFF));
		a.recycle();
		ringBgPaint.setStyle(Paint.Style.STROKE);
		ringBgPaint.setStrokeWidth(strokeWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text size follows the radius: a radius of 40 px gives 16 px text.
		textPaint.setTextSize(radius / 2.5f);
	}

	/**
	 * @param progress 0-100
	 */
	public void setProgress(int progress) {
		// Values are clamped, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setDefaultText(String text) {
		this.defaultText = text;
		invalidate();
	}

	/**
	 * 中间始终显示默认文字而不是百分比
	 */
	public void alwaysShowDefaultText() {
		alwaysShowDefaultText = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Half the stroke is subtracted so the ring stays inside the view. For a 100x80 px view
		// with radius 40 and stroke 6, cx = 50 and cy = 40, so r = min(40, 40 - 3) = 37.
		float r = Math.min(radius, Math.min(cx, cy) - strokeWidth / 2);
		// The inner circle's radius is r minus half the stroke, so it meets the ring's inner edge;
		// in the example above that is 34.
		canvas.drawCircle(cx, cy, r - strokeWidth / 2, circlePaint);
		canvas.drawCircle(cx, cy, r, ringBgPaint);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// The arc starts at the top (-90 degrees) and runs clockwise. A progress of 25 sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
		// The default text is used when forced, or when progress is 0 and a default text exists;
		// otherwise the percentage is shown. If the text is forced but no default text was set,
		// the text is null and nothing is drawn.
		String text = alwaysShowDefaultText || (progress == 0 && defaultText != null) ? defaultText : progress + "%";
		if (text != null) {
			// Moving the baseline by half of ascent plus descent centers the glyphs vertically on
			// cy.
			canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}

/*
 * Finger drawing surface: touch points are smoothed into a Path, and when the finger lifts the
 * path is painted onto an offscreen bitmap sized to the view. Each frame, onDraw paints a grey
 * background, then the bitmap of finished strokes, then the stroke still in progress. Input can
 * come from onTouchEvent, which also passes each coordinate to an optional IPaintBoardOutput
 * listener, or from drawByAction, which replays MotionEvent action codes supplied by the caller.
 * Both routes share mPath, mX and mY, so each stroke needs a down before its moves and up.
 */
package talteza.android.library.view.paintboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import talteza.android.library.utils.LogUtil;

public class PaintBoardView extends View {

    /**
     * Minimum movement in pixels on either axis before a move adds a segment; smaller jitter is
     * dropped.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private static final float MINP = 0.25f;
    private static final float MAXP = 0.75f;

    /**
     * Offscreen bitmap holding committed strokes, drawn into through mCanvas; both stay null until
     * createCanvas runs.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Stroke in progress; it is reset on each down and after it is committed on up.
     */
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    /**
     * Last accepted point, used as the control point of the next curve segment.
     */
    private float mX, mY;
    /**
     * Optional; when null, touches are drawn but not forwarded.
     */
    private IPaintBoardOutput mIFingerBoardOutput;

    public PaintBoardView(Context context) {
        super(context);
        init();
    }

    public PaintBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTouchListener(IPaintBoardOutput iFingerBoardOutput) {
        mIFingerBoardOutput = iFingerBoardOutput;
    }

    /**
     * Round joins and caps with a 12 px stroke let the curve segments meet without visible
     * corners.
     */
    private void init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
    }

    boolean flag = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.d("Paint onSizeChanged w-" + w + ";h-" + h);
        // Bitmap.createBitmap rejects zero sizes, which a view can report before layout.
        if (w > 0 && h > 0) {
            createCanvas(w, h);
        }
    }

    /**
     * Replaces the bitmap outright, so strokes drawn before a size change are discarded.
     */
    public void createCanvas(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared or transparent parts of the bitmap show this grey.
        canvas.drawColor(0xffaaaaaa);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    public void touchStartInvalidate(float x, float y) {
        touch_start(x, y);
        invalidate();
    }

    /**
     * Starts a new stroke and drops any uncommitted path.
     */
    public void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public void touchMoveInvalidate(float x, float y) {
        touch_move(x, y);
        invalidate();
    }

    /**
     * Quadratic smoothing: the previous point is the control point and the midpoint is the end.
     * Example: from (10,10) to (20,10), dx=10≥4, so the curve ends at (15,10) and mX becomes 20; a
     * move to (12,11) is ignored and mX stays 10.
     */
    public void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    public void touchUpInvalidate() {
        touch_up();
        invalidate();
    }

    /**
     * lineTo closes the gap from the last midpoint to the last accepted point, and the reset keeps
     * onDraw from drawing the committed stroke twice; mCanvas must exist.
     */
    public void touch_up() {
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    /**
     * Ignored until a bitmap exists; other action codes do nothing, and on up x and y are unused.
     */
    public void drawByAction(int action, float x, float y) {
        if (mCanvas == null) return;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartInvalidate(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveInvalidate(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUpInvalidate();
                break;
        }
    }

    /**
     * Returning true claims the gesture so move and up events arrive; drawing happens before the
     * listener is notified.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                if (mIFingerBoardOutput != null) mIFingerBoardOutput.onActionDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                if (mIFingerBoardOutput != null) mIFingerBoardOutput.onActionMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                if (mIFingerBoardOutput != null) mIFingerBoardOutput.onActionUp(x, y);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * CLEAR mode makes every pixel transparent regardless of the colour, so the grey background
     * shows through.
     */
    public void resetCanvas() {
        if (mCanvas != null) {
            mCanvas.drawColor(0xffaaaaaa, PorterDuff.Mode.CLEAR);
        }
        invalidate();
    }
}

/*
 * Turns raw touch events into pinch-zoom and single-tap callbacks by counting fingers and
 * measuring the distance between the first two pointers. A second finger down records a baseline
 * distance, and later moves fire zoom-in or zoom-out once that distance has more than doubled or
 * halved, after which the baseline resets. Lifting the last finger ends the pinch, or reports a
 * tap if a lone finger never drifted more than 5 pixels. All state lives in fields, so one
 * instance must see a gesture's events in order.
 */
package talteza.android.library.function.multipointzoom;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

/**
 * 缩放控制器
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private OnMultiPointZoomListener mOnMultiPointZoomListener;
    private final String TAG = "ZoomTouchListener";
    private static final boolean DEBUG = false;
    /** 当前点击的点数 */
    private int pointNum = 0;
    // 初始两点的间距
    private float startSpace = 0f;

    // 移动时两点的间距
    private float moveSpace = 0f;

    // 移动时两点的间距(用于校对的临时变量)
    private float tempMoveSpace = 0f;

    /** 事件标记 */
    private boolean scaleMode = false;

    /**
     * Set once a lone finger drifts more than 5 pixels from its down point, which stops the lift
     * from counting as a tap.
     */
    private boolean isSingleMove = false;
    private PointF fristPoint = new PointF();

    /**
     * 初始化
     */
    private void init() {
        // Cleared at the start of each pinch so the jitter filter does not compare against the
        // previous gesture's last distance.
        startSpace = 0f;
        moveSpace = 0f;
        tempMoveSpace = 0f;
    }

    public interface OnMultiPointZoomListener {
        void onZoomStart(float startSpace);

        void onZoomOut(float zoomOut);

        void onZoomIn(float zoomIn);

        void onZoomStop();
        void onSingleTap(float x, float y);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDo = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        // 手指压下屏幕 第一个点
	        case MotionEvent.ACTION_DOWN:
	        	log("第一个点按下" + getXYString(event, 0));
	            pointNum++;
		        fristPoint.x = event.getX();
		        fristPoint.y = event.getY();
	            break;
	        // 抬起第一个点
	        case MotionEvent.ACTION_UP:
	        	log("第一个点抬起:" + getXYString(event, 0));
	        	// A tap needs exactly one counted finger, no pinch and no drift; scaleMode stays
	        	// set after a second finger lifts, so a pinch never ends in a tap.
	        	if(pointNum == 1 && !scaleMode && !isSingleMove && mOnMultiPointZoomListener != null){
	        		mOnMultiPointZoomListener.onSingleTap(event.getX(0), event.getY(0));
	        	}
	        	pointNum--;
	        	isSingleMove = false;
		        fristPoint.x = 0;
		        fristPoint.y = 0;
	            if (scaleMode) {
	                isDo = true;
	                scaleMode = false;
	                if(mOnMultiPointZoomListener != null){
	                	mOnMultiPointZoomListener.onZoomStop();
	                }
	            }
	            break;
	        // 手势被取消
	        case MotionEvent.ACTION_CANCEL:
	            // Cancel drops every finger at once because no matching up events will follow.
	            pointNum = 0;
	            isSingleMove = false;
		        fristPoint.x = 0;
		        fristPoint.y = 0;
	            if (scaleMode) {
	                scaleMode = false;
	                if(mOnMultiPointZoomListener != null){
	                	mOnMultiPointZoomListener.onZoomStop();
	                }
	            }
	            break;
	        // 手指离开屏幕 剩余点
	        case MotionEvent.ACTION_POINTER_UP:
	        	log("剩" + (event.getPointerCount() - 1) + "个点");
	            pointNum--;
	            break;
	        // 第二个手指压下屏幕
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	log("第2个点按下:" + getXYString(event, 1));
	            pointNum++;
	            scaleMode = true;

	            // Only the second finger sets the baseline; a third finger raises the count
	            // without restarting the pinch.
	            if (2 == pointNum) {
	                init();
	                startSpace = spacing(event);
	                if(mOnMultiPointZoomListener != null) {
	                    mOnMultiPointZoomListener.onZoomStart(startSpace);
	                }
	    	        log("两点距离->" + startSpace);
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if (pointNum > 1) {
	                // Distances within 20 pixels of the last accepted one are ignored; with a last
	                // distance of 100, a new distance of 115 is skipped.
	                moveSpace = spacing(event);

	                // 防抖动的容错控制
	                if (Math.abs(moveSpace - tempMoveSpace) < 20) {
	                    break;
	                }
	                // Example: a baseline of 100 and a distance of 210 give 2.1, so onZoomIn(2.1)
	                // fires and 210 becomes the baseline; a distance of 45 gives 0.45 and fires
	                // onZoomOut. The zero check keeps a zero baseline from firing on an infinite
	                // ratio.
	                float scal = moveSpace / startSpace;
	                if (scal > 2 && (0 != startSpace)) {
	                    // 放大
	                    if(mOnMultiPointZoomListener != null) {
	                        mOnMultiPointZoomListener.onZoomIn(scal);
	                    }
	                    startSpace = moveSpace;
	                } else if (scal < 0.5 && (0 != startSpace)) {
	                    // 缩小
	                    if(mOnMultiPointZoomListener != null) {
	                        mOnMultiPointZoomListener.onZoomOut(scal);
	                    }
	                    startSpace = moveSpace;
	                }
	                // Updated even when no callback fired, so the jitter filter follows every
	                // accepted move, not only zoom steps.
	                tempMoveSpace = moveSpace;
				}else{
					float space = spacing(fristPoint,new PointF(event.getX(), event.getY()));
					if(space > 5){
						isSingleMove = true;
					}
				}
	        	break;
        }

        // 本Touch事件已处理为真，可阻止其他监听器执行
        if (pointNum > 1 || scaleMode) {
            // While two fingers are down or a pinch is active every event reports handled, so
            // other touch handling is skipped until the gesture ends.
            isDo = true;
        }
        return isDo;
    }

    /**
     * 两点的距离
     * @return float
     */
    @SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it is only called while at least two fingers are
        // counted.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 计算两点之间的距离
     * @return float
     */
    @SuppressLint("FloatMath")
    private float spacing(PointF p1, PointF p2) {
        float x = p1.x - p2.x;

        float y = p1.y - p2.y;

        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * 获取同DownEvent或UpEvent的x,y值
     * @param index event中的点索引
     * @return String
     */
    private String getXYString(MotionEvent event, int index){
    	return "x[" + event.getX(index) + "]、y[" + event.getY(index) +  "]、pointNum->[" + pointNum + "]";
    }
    
    /** 设置运行监听器 */
    public void setOnMultiPointZoomListener(OnMultiPointZoomListener l) {
        this.mOnMultiPointZoomListener = l;
    }

    /**
     * 打印日记（测试用）
     */
    private void log(final String msg) {
    }

}

/*
 * Horizontal row with a content area and an operation area to its right; the operation area is
 * revealed by scrolling the view's own content left, up to the operation width. The owner feeds
 * touches into onRequireTouchEvent, which drags the scroll offset, snaps open or closed on release
 * and reports the status to an OnSlideListener. Animation runs through a Scroller that
 * computeScroll steps on each redraw.
 */
package talteza.android.library.view.slideitemview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.talteza.android.library.R;

import talteza.android.library.utils.DensityUtil;

/***
 * 可左右滑动的ListView Item复用布局组件(划重点：只支持ListView，若是ScrollView记得自己在重写onTouchEvent)
 */
public class SlideItemView extends LinearLayout {

    /**
     * Steepness ratio: a move counts as horizontal only when |dx| is at least twice |dy|.
     */
    private static final int TAN = 2;
    /** 删除按钮的宽度 */
    private int mLayoutItemOprateWidth = 120; // dp
    /** 滑动类 */
    private Scroller mScroller;
    private LinearLayout mLayoutItemContent;
    private RelativeLayout mLayoutItemOprate;
    private OnSlideListener mOnSlideListener;
    private Context mContext;

    /***
     * 上次触摸X的坐标
     */
    public int mLastX = 0;

    /***
     * 上次触摸Y的坐标
     */
    public int mLastY = 0;

    /**
     * Set once a drag has moved the row; after that the angle test is skipped, and the flag is
     * returned and cleared on ACTION_UP.
     */
    private boolean scrolled = false; //标记x轴滚动
    private boolean canSlide = true; //标记可以滚动

    private boolean onlyHorizontalScrolling = true;//只允许水平滚动

    public SlideItemView(Context context) {
        super(context);
        initView();
    }

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mContext = getContext();
        mScroller = new Scroller(mContext);
        setOrientation(HORIZONTAL);
        
        View.inflate(mContext, R.layout.layout_slide_item_view_root, this);
        mLayoutItemContent = (LinearLayout) findViewById(R.id.layout_item_content);
        mLayoutItemOprate = (RelativeLayout) findViewById(R.id.layout_item_oprate);

        // Uses the dp value, so it must run before the field is overwritten with pixels on the
        // next line.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, mLayoutItemOprateWidth), LayoutParams.FILL_PARENT);
        mLayoutItemOprate.setLayoutParams(layoutParams);
        mLayoutItemOprateWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLayoutItemOprateWidth, getResources().getDisplayMetrics())); 
    }

    public void setContentView(View view) {
        mLayoutItemContent.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    public void setOprateView(View view) {
        mLayoutItemOprate.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    /**
     * Animated close; does nothing when the row is already at offset 0.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0, 0);
        }
    }

    public void shrinkNoAnim() {
        if (getScrollX() != 0) {
            this.scrollTo(0, 0);
        }
    }
    
    /**
     * @return 是否拦截事件
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        if(!canSlide) return false;
        
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                // Stops a running snap so the new drag starts from the current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // For example, dx=5 and dy=3 give 5 < 6 on an unscrolled row, so the move is
                // ignored apart from updating the last coordinates.
                if(Math.abs(deltaX) < Math.abs(deltaY)*TAN && !scrolled) { //若是x轴已滚动，则开始自由滑动，否则横向滚动项较小，直接跳出
                    break;
                }
                int newScrollX = getScrollX()-deltaX;
                if (deltaX != 0) {
                    // Clamps to [0, width]; with a width of 240 px, offset 230 and dx=-20 give
                    // 250, which is clipped to 240.
                    if (newScrollX < 0) {
                        newScrollX = 0;
                    } else if (newScrollX > mLayoutItemOprateWidth) {
                        newScrollX = mLayoutItemOprateWidth;
                    }
                    this.scrollTo(newScrollX, 0);
                    scrolled=true;
                }
                mLastX = x;
                mLastY = y; 
                // Returned even when dx is 0, so a row that passed the angle test keeps claiming
                // moves.
                return onlyHorizontalScrolling; //这样子不会让外层的ListView进行滚动，实现自由滑动
            }
            case MotionEvent.ACTION_UP: {
                int scrollX = getScrollX();
                int scrollToDestination = 0;
                // Opens only past three quarters of the width: with 240 px, offset 181 snaps open
                // and offset 180 snaps closed.
                if ((scrollX - mLayoutItemOprateWidth * 0.75) > 0.0) {
                    scrollToDestination = mLayoutItemOprateWidth;
                } else {
                    scrollToDestination = 0;
                }
                smoothScrollTo(scrollToDestination, 0);
                
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, scrollToDestination == 0 ? OnSlideListener.SLIDE_STATUS_OFF : OnSlideListener.SLIDE_STATUS_ON);
                }
                // Reports whether this gesture dragged the row, then clears the flag for the next
                // gesture.
                boolean ret = scrolled;
                scrolled=false;
                return ret; //若是水平拖动中，抬起也不允许触发，防止"瞎点"操作
            }
            
        }
        mLastX = x;
        mLastY = y; 
        return false;
    }

    /***
     * 平滑滚向destX-单位为像素值
     * 
     * @param destX
     * @param destY
     */
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // Duration is 3 ms per pixel; for example, 59 px from 181 to 240 takes 177 ms.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the Scroller animation is active; each pass moves to the current position and
        // requests another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void setSlideable(boolean canSlide) {
        this.canSlide=canSlide;
    }
}

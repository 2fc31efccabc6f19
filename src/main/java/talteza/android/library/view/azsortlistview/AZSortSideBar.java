/*
 * Vertical letter index drawn as evenly spaced rows over the view's height. Letters, text size,
 * colors and two backgrounds come from XML attributes when present. A touch maps its y position to
 * a row, highlights it, reports the letter to a listener and can show it in a TextView; release or
 * cancel resets all of that. bindListView wires the listener to jump a ListView whose adapter,
 * plain or wrapped for header rows, is an AZSortBasicAdapter.
 */
package talteza.android.library.view.azsortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.library.R;

import talteza.android.library.function.TaltezaException;
import talteza.android.library.utils.LogUtil;

public class AZSortSideBar extends View {
    protected String[] textArray = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
        "V", "W", "X", "Y", "Z", "#"};
    /**
     * This is the index of the highlighted letter, or -1 while nothing is touched.
     */
    protected int choose = -1;
    protected Paint textPaint = new Paint();
    protected Paint textTouchPaint = new Paint();
    protected Paint textAllTouchPaint = new Paint();
    protected TextView mTextDialog;
    /**
     * -1 means no resource was given; both background fields use this value.
     */
    protected int backgroundResId = -1;
    protected int backgroundOnTouchResId = -1;
    protected ListView lv;
    protected PaintInfo mPaintInfo = new PaintInfo();

    /**
     * These defaults are read from resources when the bar is built, and init may overwrite them
     * with XML attributes before the paints are set.
     */
    public class PaintInfo {
        public float textSize = 20;
        public int textColor = Color.BLACK;
        public int textTouchColor = getResources().getColor(android.R.color.darker_gray);
        public int allTextTouchColor = getResources().getColor(android.R.color.darker_gray);
    }

    public AZSortSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AZSortSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AZSortSideBar(Context context) {
        super(context);
        init(null);
    }

    protected void init(AttributeSet attrs) {
        LogUtil.d("init attrs->"+attrs);
        // Instances built in code have no attributes. They keep the default letters, size and
        // colors, and skip the background setup below.
        if (attrs != null) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.AZSortSideBar, 0, 0);
        int sortlistResId = a.getResourceId(R.styleable.AZSortSideBar_azsb_textArray,-1);
        // The layout editor keeps the default letters instead of loading the array.
        if(-1!=sortlistResId && !isInEditMode()){
            textArray = getResources().getStringArray(sortlistResId);
        }
        // The dimension is read in pixels, and 20 is the fallback when the attribute is absent.
        mPaintInfo.textSize = a.getDimension(R.styleable.AZSortSideBar_azsb_textSize, 20);
        mPaintInfo.textColor = a.getColor(R.styleable.AZSortSideBar_azsb_textColor,mPaintInfo.textColor);
        mPaintInfo.textTouchColor = a.getColor(R.styleable.AZSortSideBar_azsb_textTouchColor,mPaintInfo.textTouchColor);
        mPaintInfo.allTextTouchColor = a.getColor(R.styleable.AZSortSideBar_azsb_allTextTouchColor,mPaintInfo.allTextTouchColor);
        backgroundResId = a.getResourceId(R.styleable.AZSortSideBar_azsb_background, -1);
        backgroundOnTouchResId = a.getResourceId(R.styleable.AZSortSideBar_azsb_backgroundOnTouch, -1);
        // The TypedArray is recycled once all reads are done.
        a.recycle();
        }

        // 初始化画笔
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        // The paints copy the values once, so later changes to mPaintInfo do not reach them.
        textPaint.setTextSize(mPaintInfo.textSize);
        LogUtil.d("init textPaint->"+mPaintInfo.textColor);
        textPaint.setColor(mPaintInfo.textColor);
        textTouchPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textTouchPaint.setAntiAlias(true);
        textTouchPaint.setTextSize(mPaintInfo.textSize);
        LogUtil.d("init textTouchPaint->"+mPaintInfo.textTouchColor);
        textTouchPaint.setColor(mPaintInfo.textTouchColor);
        textAllTouchPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textAllTouchPaint.setAntiAlias(true);
        textAllTouchPaint.setTextSize(mPaintInfo.textSize);
        LogUtil.d("init textAllTouchPaint->"+mPaintInfo.allTextTouchColor);
        textAllTouchPaint.setColor(mPaintInfo.allTextTouchColor);

        // 设置textside Textview背景
        if(-1 != backgroundResId){
            // This applies the resting background; the touch background is applied in
            // dispatchTouchEvent.
            setBackgroundResource(backgroundResId);
        }
        LogUtil.d("init success");
    }

    public void setTextView(TextView mDialog) {
        this.mTextDialog = mDialog;
    }

    /**
     * The ListView must already have its adapter. The listener set here replaces any earlier one,
     * including the one from AZSortListView.
     */
    public void bindListView(final ListView lv) {
        this.lv = lv;
        try{
            ListAdapter adapter = lv.getAdapter();
            if(adapter==null){
                throw new TaltezaException("关联SideBar和ListView，之前应该先给ListView设置好适配器");
            }
            final AZSortBasicAdapter<?> basicAdapter;
            // A list with header views wraps its adapter in HeaderViewListAdapter, so the real
            // adapter is unwrapped before the cast.
            if(adapter instanceof HeaderViewListAdapter){
                basicAdapter = (AZSortBasicAdapter<?>)((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }else{
                basicAdapter = (AZSortBasicAdapter<?>)adapter;
            }
            setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    int position = basicAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // the adapter's position, shifted past the list's header rows
                        AZSortSideBar.this.lv.setSelection(position + AZSortSideBar.this.lv.getHeaderViewsCount());
                    }
                }
            });
        }catch(ClassCastException cce){
            // A wrong adapter type surfaces as ClassCastException from the casts and is rethrown
            // with a message.
            throw new TaltezaException("如果要关联SideBar和ListView，Adapter必须继承自AZSortBasicAdapter，并实现其中的接口函数");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division leaves any remainder unused at the bottom. A height of 540 with 27
        // letters gives 20 px per row.
        int singleHeight = height / textArray.length;
        for (int i = 0; i < textArray.length; i++) {
            // Each letter is centered horizontally by its measured width.
            float xPos = width / 2 - textPaint.measureText(textArray[i]) / 2;
            // The baseline sits at the bottom of row i, so with 20 px rows, row 0 is drawn at
            // y=20.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(textArray[i], xPos, yPos, choose == i ? textTouchPaint
                    : textPaint);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int i = event.getAction();
        float y = event.getY();
        int oldChoose = choose;
        OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // This finds the row under the finger. At y=45 on a 540 px bar with 27 letters, 45/540*27
        // = 2.25, so row 2 ("C"). Dragging past either end gives rows outside 0..length-1, which
        // are ignored below.
        int c = (int) (y / getHeight() * textArray.length);
        /**
         * 添加按下抬起后背景颜色 的改变
         */
        if (i != MotionEvent.ACTION_UP && i != MotionEvent.ACTION_CANCEL) {
            if (backgroundOnTouchResId != -1) {
                setBackgroundResource(backgroundOnTouchResId);
            } else {
                // Without a touch background, a transparent drawable replaces the current
                // background while touched.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
            // The listener fires only when the row changes, not on every move event.
            if (oldChoose != c) {
                if (c >= 0 && c < textArray.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(textArray[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(textArray[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }

                    choose = c;
                    invalidate();
                }
            }
        } else {
            if (backgroundResId != -1) {
                setBackgroundResource(backgroundResId);
            } else {
                setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
            // Resetting to -1 lets the next touch report its first row even when it is the same
            // letter as last time.
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        }
        // Returning true consumes every event, so the bar keeps getting the move and up events of
        // the gesture.
        return true;
    }

    /**
     * Only one listener is held, and each call to the setter overwrites it.
     */
    protected OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}

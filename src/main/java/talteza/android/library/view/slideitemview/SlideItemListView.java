/*
 * ListView that, when its adapter is a BaseSlideItemAdapter, routes touches to the SlideItemView
 * under the finger so rows can be dragged sideways. A drag of more than 20 px turns off
 * long-press, and on release it also removes the item click listener. The next ACTION_DOWN
 * restores both, taking the listener from the saved copy. The public handling flag records whether
 * the focused row claimed the current event, which lets SlideItemScrollView forward its touches
 * here.
 */
package talteza.android.library.view.slideitemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import talteza.android.library.utils.LogUtil;

public class SlideItemListView extends ListView {

    private boolean canSlide = false;
    private SlideItemView mFocusedItemView;
    /**
     * True while the focused row consumes the current gesture; it is reset on ACTION_UP and read
     * by SlideItemScrollView.
     */
    public boolean handling;
    /**
     * Copy of the caller's listener, kept because the super listener is nulled after a drag and
     * must be restored later.
     */
    private OnItemClickListener mOnItemClickLis;
    private int downX;

    public SlideItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideItemListView(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        this.mOnItemClickLis=listener;
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseSlideItemAdapter) {
            canSlide=true;
            LogUtil.e("设置的适配器是BaseSlideItemAdapter派生类，所以支持滚动");
        }
    }

    /**
     * Takes an index among the attached children, counted from the first visible row, and animates
     * that row closed; a child that is not a SlideItemView only prints a stack trace.
     */
    public void shrinkListItemWithAnim(int position) {
        View item = getChildAt(position);

        if (item != null) {
            try {
                ((SlideItemView) item).shrink();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as above, but the row jumps closed without animation.
     */
    public void shrinkListItem(int position) {
        View item = getChildAt(position);

        if (item != null) {
            try {
                ((SlideItemView) item).shrinkNoAnim();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide) {
            return super.onTouchEvent(event);
        }
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            // Row under the finger; this is INVALID_POSITION when the touch lands outside any row,
            // which leaves no focused row.
            int pointToPosition = pointToPosition(downX, (int) event.getY());
            
            if(pointToPosition!=AdapterView.INVALID_POSITION){
                try {
                    mFocusedItemView=(SlideItemView) getViewByPosition(pointToPosition, this);
                } catch (ClassCastException e) {
                    mFocusedItemView=null;
                }
            } else {
                mFocusedItemView=null;
            }
            
            // Each new gesture starts with long-press and item clicks enabled again.
            setLongClickable(true);
            super.setOnItemClickListener(mOnItemClickLis);
        }
        if (mFocusedItemView != null) {
            if(handling=mFocusedItemView.onRequireTouchEvent(event)){
                // Horizontal distance from the down point; for example, down at x=100 and now at
                // x=125 gives 25 > 20, which counts as a real drag.
                boolean trueFade = Math.abs(downX-(int)event.getX()) > 20;
                
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(trueFade&&isLongClickable()){ //禁用长按事件
                        setLongClickable(false);
                        LogUtil.e("开始滚动，并且已超出有效滚动范围，禁用长按");
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A real drag removes the click listener, so the super call below does not
                    // report a click on release.
                    super.setOnItemClickListener(trueFade?null:mOnItemClickLis); //滚动禁止点击
                    LogUtil.e("已抬起，是否达到滚动条件->" + trueFade);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handling=false;
        }
        return super.onTouchEvent(event);
    }
    
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Visible range; for example, first position 10 with 5 children covers 10..14, so position
        // 12 maps to child 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Outside the visible range, the adapter builds a fresh, unattached view with no
            // convertView.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    
    public void setSlideable(boolean canSlide) {
        this.canSlide=canSlide;
    }

}

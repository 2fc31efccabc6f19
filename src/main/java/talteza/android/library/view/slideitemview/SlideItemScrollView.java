/*
 * ScrollView that can be linked to a SlideItemListView through relateSlideItemListView. While the
 * list's handling flag is set, it hands each touch to that list and returns false, so the scroll
 * view does not scroll during a row drag; otherwise touches take the normal ScrollView path.
 */
package talteza.android.library.view.slideitemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SlideItemScrollView extends ScrollView{

    SlideItemListView slideItemListView;
    
    public SlideItemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideItemScrollView(Context context) {
        super(context);
    }
    
    public void relateSlideItemListView(SlideItemListView v) {
        this.slideItemListView=v;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        if(slideItemListView!=null&&slideItemListView.handling) {
            slideItemListView.onTouchEvent(ev);
            return false; //返回false，这样子ScrollView既不会滚动，也不会监听之后的事件了，好拽
        } else {
            return super.onTouchEvent(ev); //正常分发
        }
    }
}

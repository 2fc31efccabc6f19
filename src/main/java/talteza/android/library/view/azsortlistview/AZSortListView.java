/*
 * Compound view that lays a full-size ListView under an AZSortSideBar pinned to the right edge,
 * 30dp wide by default. Touching a letter on the bar asks the adapter for the first row with that
 * letter's char code and scrolls the list there. setAdapter must be called before the bar is
 * touched, since the listener reads the adapter field.
 */
package talteza.android.library.view.azsortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import talteza.android.library.utils.DensityUtil;

public class AZSortListView extends RelativeLayout {
    private ListView lv;
    private AZSortBasicAdapter<?> adapter;
    private AZSortSideBar sideBar;

    public AZSortListView(Context context) {
        super(context);
        init();
    }

    public AZSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AZSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so each instance builds both children the same way.
     */
    private void init(){
        // 1. 初始化ListView
        lv = new ListView(getContext());
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lv.setLayoutParams(llp);
        lv.setDividerHeight(1);

        // 2. 初始化SideBar
        RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(),30), ViewGroup.LayoutParams.MATCH_PARENT);
        llp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideBar = new AZSortSideBar(getContext());
        sideBar.setLayoutParams(llp2);
        addView(lv);
        // The bar is added after the list, so RelativeLayout draws it on top of the list's right
        // side.
        addView(sideBar);
        sideBar.setOnTouchingLetterChangedListener(new AZSortSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // No header-row offset is added here, unlike AZSortSideBar.bindListView, because
                // this ListView is given no headers in this class. An unknown letter gives -1 and
                // leaves the list where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });
    }

    public void setDivider(Drawable divider){
        lv.setDivider(divider);
    }

    public void setDividerHeight(int divideHeight){
        lv.setDividerHeight(divideHeight);
    }

    /**
     * The adapter is kept for the bar's letter lookup as well as being given to the list.
     */
    public void setAdapter(AZSortBasicAdapter<?> adapter){
        this.adapter = adapter;
        lv.setAdapter(adapter);
    }

    /**
     * The width is in dp and converted to px, and the height stays match_parent; the bar stays at
     * the right edge.
     */
    public void setSideBarWidth(int widthDip){
        RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(),widthDip), ViewGroup.LayoutParams.MATCH_PARENT);
        llp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideBar.setLayoutParams(llp2);
    }
}

/*
 * Serves a fixed list of ready-made views to a ViewPager: each page is the list's view at that
 * position, added to the container when the pager creates the page and removed when it destroys
 * it.
 */
package talteza.android.library.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SimpleViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<View>();

    public SimpleViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so a plain identity check
        // matches a page to its key.
        return view == object;
    }
}

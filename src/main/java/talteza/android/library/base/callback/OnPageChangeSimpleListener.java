/*
 * Each of the three page-change callbacks does nothing, so a subclass can override one of them and
 * inherit no-ops for the others.
 */
package talteza.android.library.base.callback;

import android.support.v4.view.ViewPager;

/**
 * OnPageChangeListener的空实现，按需重写
 */
public class OnPageChangeSimpleListener implements ViewPager.OnPageChangeListener {
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

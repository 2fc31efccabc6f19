/*
 * Hosts WebWindowFragment with no title resource. The back key first goes to the fragment's web
 * view history, and only then closes the screen.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.fragment.WebWindowFragment;

/**
 * WEB界面
 * 
 * 
 */
public class WebWindowActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new WebWindowFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		WebWindowFragment fma = (WebWindowFragment) initialFragment;

		// Back walks the page history first; the activity closes only when the web view has no
		// earlier page.
		if (fma.wv.canGoBack()) {
			fma.wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

}

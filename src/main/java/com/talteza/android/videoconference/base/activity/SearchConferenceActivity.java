/*
 * Hosts SearchConferenceFragment with the title bar hidden and a transparent background; setTitle
 * returns 0. Back finishes through AppManager and plays the search-specific close transition.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SearchConferenceFragment;

import talteza.android.library.global.AppManager;

public class SearchConferenceActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		setTitleLayoutGone();
		setActivityBackgroundTransparent();
		return new SearchConferenceFragment();
	}

	@Override
	public void onBackPressed() {
		AppManager.getAppManager().finishActivity();
		overridePendingTransition(R.anim.activity_finish_close,
				R.anim.search_activity_finish_open);
	}
	
	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return 0;
	}

}

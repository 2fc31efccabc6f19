/*
 * Hosts SearchContactsFragment with the title bar hidden and a transparent background; setTitle
 * returns 0.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SearchContactsFragment;

import talteza.android.library.global.AppManager;

public class SearchContactsActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		setTitleLayoutGone();
		setActivityBackgroundTransparent();
		return new SearchContactsFragment();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before finishing, so a caller waiting on this screen sees success
		// whenever the user leaves with back.
		setResult(Activity.RESULT_OK);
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

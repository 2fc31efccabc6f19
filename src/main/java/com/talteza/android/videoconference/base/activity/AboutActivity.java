/*
 * Shows the about screen by giving the shared fragment-hosting activity base an about title string
 * and a new AboutFragment as its first fragment.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.AboutFragment;

public class AboutActivity extends BaseFragmentStructureActivity {

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_about_title;
	}

	@Override
	protected Fragment setInitialFragment() {
		return new AboutFragment();
	}

}

/*
 * Opens a screen whose only content is SelectNetContactFragment, titled from the string resource
 * returned by setTitle; the fragment does all the work.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SelectNetContactFragment;

/**
 * 选择网络联系人
 * 
 * 
 */
public class SelectNetContactActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SelectNetContactFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_select_local_contact_title;
	}
}

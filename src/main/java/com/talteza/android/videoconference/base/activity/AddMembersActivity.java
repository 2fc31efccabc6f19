/*
 * Shows the add-participants screen by giving the shared fragment-hosting activity base its title
 * string and a new AddMembersFragment.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.AddMembersFragment;

/** 
 * @description 添加参会人员
 */ 
public class AddMembersActivity extends BaseFragmentStructureActivity {

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_add_members_title;
	}

	@Override
	protected Fragment setInitialFragment() {
		return new AddMembersFragment();
	}

}

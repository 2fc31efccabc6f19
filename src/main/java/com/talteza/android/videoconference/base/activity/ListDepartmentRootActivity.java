/*
 * Hosts a ListDepartmentRootFragment under the department title and forwards refreshActivityData
 * to the fragment's refresh.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListDepartmentRootFragment;

public class ListDepartmentRootActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new ListDepartmentRootFragment();
	}

	/**
	 * The cast fails unless initialFragment holds a ListDepartmentRootFragment.
	 */
	@Override
	protected void refreshActivityData() {
		((ListDepartmentRootFragment)initialFragment).refresh();
	}

	@Override
	public void process() {
		// Only finishByAnim is set here; no extended title layout is added.
		finishByAnim = true;
	}

	@Override
	protected int setTitle() {
		return R.string.tx_contacts_department;
	}

}

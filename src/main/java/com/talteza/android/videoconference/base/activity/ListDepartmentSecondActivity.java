/*
 * Hosts a ListDepartmentSecondFragment under the department title and forwards refreshActivityData
 * to the fragment's refresh.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListDepartmentSecondFragment;

public class ListDepartmentSecondActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new ListDepartmentSecondFragment();
	}

	/**
	 * The cast fails unless initialFragment holds a ListDepartmentSecondFragment.
	 */
	@Override
	protected void refreshActivityData() {
		((ListDepartmentSecondFragment)initialFragment).refresh();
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

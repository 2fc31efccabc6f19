/*
 * Hosts a ListDepartmentChildFragment and refreshes it by asking it to request its data again.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListDepartmentChildFragment;

public class ListDepartmentChildActivity extends BaseFragmentStructureActivity {

	/**
	 * Kept from setInitialFragment so refreshActivityData can call the fragment without a cast; it
	 * is null until that method runs.
	 */
	private ListDepartmentChildFragment fragment;

	@Override
	protected Fragment setInitialFragment() {
		fragment = new ListDepartmentChildFragment();
		return fragment;
	}

	@Override
	protected void refreshActivityData() {
		fragment.requestData(true);
	}

	@Override
	protected int setTitle() {
		return R.string.tx_contacts_department;
	}

}

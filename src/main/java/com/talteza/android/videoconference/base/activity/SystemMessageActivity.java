/*
 * Opens the system notification screen by hosting SystemMessageFragment under a fixed title; it
 * adds no behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SystemMessageFragment;

/**
 * 系统通知页面容器
 * 
 * 
 */
public class SystemMessageActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SystemMessageFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_system_msg_title;
	}

}

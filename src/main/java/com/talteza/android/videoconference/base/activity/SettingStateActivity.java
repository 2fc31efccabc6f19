/*
 * Opens the system statement screen by hosting SettingStateFragment under a fixed title; it adds
 * no behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingStateFragment;

/**
 * SettingStateActivity(系统声明页面容器)
 * 
 * 
 */
public class SettingStateActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SettingStateFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_setting_state_title;
	}
}

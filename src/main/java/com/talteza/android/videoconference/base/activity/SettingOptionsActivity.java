/*
 * Opens the settings options screen by hosting SettingOptionsFragment under a fixed title; it adds
 * no behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingOptionsFragment;

/**
 * 设置页面容器
 * 
 * 
 */
public class SettingOptionsActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SettingOptionsFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_setting_options_title;
	}

}

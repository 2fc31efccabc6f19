/*
 * Opens the guest-mode settings screen by hosting SettingGuestFragment under a fixed title; it
 * adds no behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingGuestFragment;

/**
 * 访客模式设置页面容器
 * 
 * 
 */
public class SettingGuestActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SettingGuestFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_setting_title;
	}
}

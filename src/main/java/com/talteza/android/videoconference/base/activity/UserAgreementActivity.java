/*
 * Opens the user agreement screen by hosting UserAgreementFragment under a fixed title; it adds no
 * behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.UserAgreementFragment;

/**
 * 用户使用协议页面容器
 * 
 * 
 */
public class UserAgreementActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new UserAgreementFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_about_user_agreement;
	}
}

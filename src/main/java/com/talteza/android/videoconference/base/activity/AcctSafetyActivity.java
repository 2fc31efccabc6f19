/*
 * Hosts the account security fragment under the account security title and keeps an AssistService
 * binding open only while the activity is in the foreground.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.ComponentName;
import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.AcctSafetyFragment;
import com.talteza.android.videoconference.base.service.AssistService;

import talteza.android.library.utils.ConnectionUtil;

/** 
 * @description 账号安全界面
 */ 
public class AcctSafetyActivity extends BaseFragmentStructureActivity {
	/**
	 * Set from the binding callback, so it stays null until a connection succeeds after onResume
	 * and can be null to any code that reads it earlier.
	 */
	public AssistService assistService;

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_acct_safety_title;
	}

	@Override
	protected Fragment setInitialFragment() {
		return new AcctSafetyFragment();
	}

	@Override
	public void onBackPressed() {
		//修改密码成功不返回到上级界面
		if(!((AcctSafetyFragment)initialFragment).updateSuccess){
			super.onBackPressed();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		ConnectionUtil.connectService(this, new ConnectionUtil.ServiceConnectionInterface<AssistService>() {

			@Override
			public void connectSuccess(AssistService service) {
				assistService = service;
			}

			@Override
			public void connectDisconnected(ComponentName name) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionUtil.disconnectService(this, AssistService.class);
	}
}

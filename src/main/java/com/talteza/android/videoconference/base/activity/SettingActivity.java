/*
 * Hosts SettingFragment and keeps a binding to AssistService only while the screen is in the
 * foreground. onResume connects and stores the bound instance in assistService, and onPause
 * disconnects. Code that reads assistService should expect null until the first connection
 * succeeds.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingFragment;
import com.talteza.android.videoconference.base.service.AssistService;

import talteza.android.library.utils.ConnectionUtil;

/**
 * 更多页面容器
 * 
 * 
 */
public class SettingActivity extends BaseFragmentStructureActivity {

	/**
	 * 已连接的 {@link AssistService}
	 */
	public AssistService assistService;

	@Override
	protected Fragment setInitialFragment() {
		return new SettingFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reconnecting on every resume pairs with the disconnect in onPause, so the binding lives
		// only between those two callbacks.
		ConnectionUtil.connectService(
				this,
				new ConnectionUtil.ServiceConnectionInterface<AssistService>() {
					@Override
					public void connectSuccess(AssistService obj) {
						assistService = obj;
					}

					@Override
					public void connectDisconnected(ComponentName arg0) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionUtil.disconnectService(this, AssistService.class);
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_more;
	}

	/**
	 * 插件状态广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTitleText(R.string.tx_setting_title_video_component_valid);
		}
	};

}

/*
 * Hosts SettingNetWorkFragment and reuses the search title layout as a text button that toggles
 * the application-wide real-time traffic view. process strips the button's icon, relabels it
 * "实时流量" and hides the other title controls.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingNetWorkFragment;

import java.util.TimerTask;

import talteza.android.library.utils.ViewUtil;

/**
 * 网络设置页面容器
 * 
 * 
 */
public class SettingNetWorkActivity extends BaseFragmentStructureActivity {

	TimerTask task;

	@Override
	protected Fragment setInitialFragment() {
		return new SettingNetWorkFragment();
	}

	@Override
	public void process() {
		setExtendTitleLayout(R.layout.layout_title_search);
		TextView tv = (TextView) findViewById(R.id.tv_search_btn);
		// Clearing the drawables and their padding turns the search icon button into a plain text
		// label.
		tv.setCompoundDrawables(null, null, null, null);
		tv.setCompoundDrawablePadding(0);
		tv.setText("实时流量");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the view held by MyApplication between shown and dismissed, based
				// on its current isShowing state.
				if (MyApplication.getInstance().realTimeTrafficView.isShowing()) {
					MyApplication.getInstance().realTimeTrafficView.dismiss();
				} else {
					MyApplication.getInstance().realTimeTrafficView.show();
				}
			}
		});
		ViewUtil.visiable(this, R.id.tv_search_btn);
		ViewUtil.gone(this, R.id.iv_ext_btn);
		ViewUtil.gone(this, R.id.cb_fav);
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_setting_network_title;
	}

}

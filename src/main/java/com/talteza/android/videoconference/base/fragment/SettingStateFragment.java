/*
 * Fragment whose setLayoutId returns 0 and whose initView sets up no views.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;

public class SettingStateFragment extends BaseVidyoFragment {

	@Override
	public int setLayoutId() {
		return 0;
	}

	@Override
	public void initView(View rootView) {
	}

}

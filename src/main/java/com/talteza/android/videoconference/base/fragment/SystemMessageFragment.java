/*
 * Fragment that supplies fragment_system_message as its layout through the base class hook and
 * does no further setup in initView.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;

public class SystemMessageFragment extends BaseVidyoFragment {

	@Override
	public int setLayoutId() {
		return R.layout.fragment_system_message;
	}

	@Override
	public void initView(View rootView) {
	}

}

/*
 * Supplies fragment_base_preference as the layout and fills its PreferenceView with the menu
 * entries a subclass returns.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;

import java.util.List;

import talteza.android.library.view.preferencelistview.PreferenceMenuInfo;
import talteza.android.library.view.preferencelistview.PreferenceView;

/**
 * 偏好fragment基类
 */
public abstract class BasePreferenceFragment extends BaseVidyoFragment {
	
	private PreferenceView pv;
	
	@Override
	public int setLayoutId() {
		return R.layout.fragment_base_preference;
	}
	
	@Override
	public void initView(View rootView) {
		pv = (PreferenceView) rootView.findViewById(R.id.pv);
		pv.initView(setPreferenceList());
	}
	
	/**
	 * initView passes the returned list straight to pv.initView, so subclasses build their menu
	 * entries here.
	 */
	protected abstract List<PreferenceMenuInfo> setPreferenceList();

}

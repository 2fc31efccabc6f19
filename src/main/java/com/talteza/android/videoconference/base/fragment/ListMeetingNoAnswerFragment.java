/*
 * Shows the fragment_refresh_list_general_in_develop layout on a gray background without
 * requesting any data: it supplies no adapter, its refresh and click handlers do nothing, and
 * onRequestSuccess reports success without reading the reply.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;

public class ListMeetingNoAnswerFragment extends BaseRefreshListFragment {

	@Override
	public void process() {
		// Unlike the other list fragments, this process does not call the base class and only sets
		// the background.
		setFragmentBackgroundColor(getResources().getColor(R.color.talteza_bg_gray));
	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		return true;
	}
	
	/**
	 * 是否在onCreate之后调用刷新
	 */
	@Override
	protected boolean callRefreshAfterOnCreate() {
		return true;
	}
	
	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_general_in_develop;
	}
}

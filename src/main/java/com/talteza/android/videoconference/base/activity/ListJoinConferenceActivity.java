/*
 * Hosts a ListJoinConferencesFragment of conferences to join. A search text in the title opens
 * SearchConferenceActivity, and refreshActivityData is routed to the fragment's onRefresh.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListJoinConferencesFragment;

import talteza.android.library.utils.ViewUtil;

public class ListJoinConferenceActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new ListJoinConferencesFragment();
	}

	@Override
	protected void refreshActivityData() {
		((ListJoinConferencesFragment)initialFragment).onRefresh();
	}

	@Override
	public void process() {
		finishByAnim = true;
		setExtendTitleLayout(R.layout.layout_title_search);
		// The plus icon is hidden, so the search text is the only control used.
		ViewUtil.gone(this, R.id.iv_ext_btn);
		
		ViewUtil.setOnClickListener(this, R.id.tv_search_btn, new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListJoinConferenceActivity.this, SearchConferenceActivity.class);
				// Started without a request code, so returning from search does not refresh this
				// list, unlike the contacts screen.
				startActivity(intent);
				overridePendingTransition(R.anim.search_activity_open, R.anim.activity_close);
			}
		});
	}

	@Override
	protected int setTitle() {
		return R.string.tx_list_conference_join;
	}

}

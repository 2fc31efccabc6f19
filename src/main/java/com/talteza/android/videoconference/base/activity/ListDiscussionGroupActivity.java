/*
 * Hosts a ListDiscussionGroupFragment with a plus button in the title that opens
 * CreateGroupActivity. When that screen returns RESULT_OK under request code 15, the fragment's
 * onRefresh reloads the group list.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListDiscussionGroupFragment;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class ListDiscussionGroupActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new ListDiscussionGroupFragment();
	}

	/**
	 * Refresh goes through onRefresh, the same call used after a group is created.
	 */
	@Override
	protected void refreshActivityData() {		
		((ListDiscussionGroupFragment)initialFragment).onRefresh();
	}

	@Override
	public void process() {
		setExtendTitleLayout(R.layout.layout_title_search);
		// The search text of the shared title layout is hidden, so the plus button is the only
		// control used.
		ViewUtil.gone(this, R.id.tv_search_btn);
		ImageView iv = (ImageView) findViewById(R.id.iv_ext_btn);
		iv.setImageResource(R.drawable.ic_title_plus);
		iv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListDiscussionGroupActivity.this, CreateGroupActivity.class);
				// Code 15 is the one onActivityResult checks; results with other codes, or without
				// RESULT_OK, pass straight to the superclass.
				startActivityForResult(intent, 15);
			}
		});
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	LogUtil.d("onActivityResult");
        if (requestCode == 15 && resultCode == RESULT_OK) {
        	((ListDiscussionGroupFragment)initialFragment).onRefresh();
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected int setTitle() {
		return R.string.tx_discussion_group_title;
	}

}

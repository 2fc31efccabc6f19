/*
 * Shows contacts in a ListContactsFragment beneath a search title bar and keeps that list current:
 * refreshActivityData and a successful return from the search screen both call the fragment's
 * refresh.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListContactsFragment;

import talteza.android.library.utils.ViewUtil;

public class ListContactsActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new ListContactsFragment();
	}

	/**
	 * The cast fails unless initialFragment holds a ListContactsFragment.
	 */
	@Override
	protected void refreshActivityData() {
		((ListContactsFragment)initialFragment).refresh();
	}

	@Override
	public void process() {
		finishByAnim = true;
		setExtendTitleLayout(R.layout.layout_title_search);
		ImageView iv = (ImageView) findViewById(R.id.iv_ext_btn);
		iv.setImageResource(R.drawable.ic_title_plus);
		// The plus icon is set but then hidden, so the search text is the only control used in the
		// extended title.
		iv.setVisibility(View.GONE);
		ViewUtil.setOnClickListener(this, R.id.tv_search_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(ListContactsActivity.this, SearchContactsActivity.class);
				// Request code 2 is matched in onActivityResult, and only a RESULT_OK reply with
				// that code triggers a refresh.
				startActivityForResult(searchIntent, 2);
				overridePendingTransition(R.anim.search_activity_open, R.anim.activity_close);
			}
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
        	((ListContactsFragment)initialFragment).refresh();
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected int setTitle() {
		return R.string.tx_contacts_title;
	}
}

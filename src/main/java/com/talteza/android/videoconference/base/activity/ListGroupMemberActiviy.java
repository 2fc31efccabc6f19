/*
 * Lists the members of a group in a ListGroupMemberFragment, with an add button shown only when
 * the group entity from the intent has initiatorFlag 1. The button opens AddMembersActivity with
 * the same entity and memberIds, and a RESULT_OK under request code 15 reloads the member list.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.fragment.ListGroupMemberFragment;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class ListGroupMemberActiviy extends BaseFragmentStructureActivity {

	/**
	 * Passed as the memberIds extra when adding members; it stays null unless other code assigns
	 * it, so the extra may be null.
	 */
	public long[] memberIds = null;
	@Override
	protected Fragment setInitialFragment() {
		return new ListGroupMemberFragment();
	}

	@Override
	protected void refreshActivityData() {
		((ListGroupMemberFragment)initialFragment).refreshData();
	}

	@Override
	public void process() {
		setExtendTitleLayout(R.layout.layout_title_search);
		ViewUtil.gone(this, R.id.tv_search_btn);
		
		ContactsInfo contactsInfo = (ContactsInfo) getEntityFromIntent();
		
		ImageView iv = (ImageView) findViewById(R.id.iv_ext_btn);		
		// Returning here leaves the button hidden and without a listener, so non-initiators cannot
		// reach AddMembersActivity.
		if(contactsInfo.initiatorFlag != 1){
			iv.setVisibility(View.GONE);
			return;
		}		
		iv.setImageResource(R.drawable.ic_title_plus);
		iv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListGroupMemberActiviy.this, AddMembersActivity.class);
				putEntity(intent, getEntityFromIntent());
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 15);
			}
		});
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	LogUtil.d("onActivityResult");
        if (requestCode == 15 && resultCode == RESULT_OK) {
        	((ListGroupMemberFragment)initialFragment).refreshData();
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
    	// While the fragment's invitation helper reports an invitation in progress, Back is
    	// ignored and the activity stays open.
    	if(!((ListGroupMemberFragment) initialFragment).invitHelper.inInvitation){
    		super.onBackPressed();
    	}
    }	
	@Override
	protected int setTitle() {
		return R.string.tx_group_member_title;
	}

}

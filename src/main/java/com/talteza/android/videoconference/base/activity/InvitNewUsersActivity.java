/*
 * Page for inviting new users, hosting an InvitNewUsersFragment under its title. Refresh requests
 * are ignored.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.InvitNewUsersFragment;

/**
 * 新邀请用户的页面
 *
 */
public class InvitNewUsersActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_invit_new_users;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new InvitNewUsersFragment();
    }

    @Override
    protected void refreshActivityData() {

    }
}

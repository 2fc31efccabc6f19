/*
 * Screen for creating a chat group, hosting a CreateGroupFragment under its title. Refresh
 * requests do nothing.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.CreateGroupFragment;

/**
 * 创建聊天组
 *
 */
public class CreateGroupActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_create_group_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new CreateGroupFragment();
    }

    @Override
    protected void refreshActivityData() {

    }
}

/*
 * Conference information home page showing the reserved-meeting list in a
 * ListReserveMeetingFragment. A refresh is forwarded to the fragment's onRefresh, and process
 * turns on animated finishing.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListReserveMeetingFragment;

/**
 * 会议信息主页
 *
 */
public class ConferenceMoreActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_my_conference_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new ListReserveMeetingFragment();
    }

    @Override
    protected void refreshActivityData() {
        ((ListReserveMeetingFragment) initialFragment).onRefresh();
    }

    @Override
    public void process() {
        finishByAnim=true;
    }
}

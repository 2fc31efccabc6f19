/*
 * Hosts an AppointmentMeetingChooseGroupFragment in the base fragment frame under the choose-group
 * title, and keeps a typed reference to it.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.AppointmentMeetingChooseGroupFragment;

/**
 * 类说明 ：预约会议时选择群组
 */
public class AppointmentMeetingChooseGroupActivity extends BaseFragmentStructureActivity {

    private AppointmentMeetingChooseGroupFragment fragment;

    @Override
    protected Fragment setInitialFragment() {
        return new AppointmentMeetingChooseGroupFragment();
    }

    @Override
    protected void refreshActivityData() {

    }

    @Override
    protected int setTitle() {
        return R.string.tx_choose_group_title;
    }

    @Override
    public void process() {
        // initialFragment holds what setInitialFragment returned, which is always this fragment
        // type, so the cast matches.
        fragment = (AppointmentMeetingChooseGroupFragment) initialFragment;
    }
}

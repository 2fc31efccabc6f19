/*
 * Hosts an AppointmentMeetingFragment inside the shared title-and-fragment frame of
 * BaseFragmentStructureActivity, under the meeting-appointment title.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.AppointmentMeetingFragment;

/**
 * 类说明:预约会议的Activity
 */
public class AppointmentMeetingActivity extends BaseFragmentStructureActivity {
    @Override
    protected Fragment setInitialFragment() {
        return new AppointmentMeetingFragment();
    }

    @Override
    protected void refreshActivityData() {
    }

    @Override
    protected int setTitle() {
        return R.string.tx_meeting_appointment_title;
    }

    @Override
    public void process() {
        // With finishByAnim set, both the return button and the back key close this screen with
        // the close/open transition animations.
        finishByAnim = true;
    }
}

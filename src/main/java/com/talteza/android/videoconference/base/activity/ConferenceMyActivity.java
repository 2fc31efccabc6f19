/*
 * Picks both the title and the list fragment from the "name" intent extra. "appointmentmeeting"
 * gives reserved meetings, "meetinghistory" gives meeting history, and anything else, including a
 * missing extra, gives video session records. The two lookups must stay in step so that the title
 * matches the list shown.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ListMeetingHistoryFragment;
import com.talteza.android.videoconference.base.fragment.ListMeetingRecordFragment;
import com.talteza.android.videoconference.base.fragment.ListReserveMeetingFragment;

/**
 * 显示所有会议信息
 *
 */
public class ConferenceMyActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        String status = getIntent().getStringExtra("name");
        // Each title lookup also clears the application's hint text bar flag. This is a side
        // effect separate from the returned title.
        MyApplication.getInstance().isShowHintTextBar = false;
        //预约会议
        if (!TextUtils.isEmpty(status) && status.equals("appointmentmeeting"))
            return R.string.tx_my_conference_nm_subscribe_conference;
        //历史会议
        else if (!TextUtils.isEmpty(status) && status.equals("meetinghistory"))
            return R.string.tx_my_conference_nm_conference_history;
            //视频会话
        else
            return R.string.tx_my_conference_nm_conference_video;
    }

    @Override
    protected Fragment setInitialFragment() {
        // Same three-way match as setTitle. For example, a null name fails both isEmpty checks and
        // falls through to ListMeetingRecordFragment.
        String status = getIntent().getStringExtra("name");
        //预约会议
        if (!TextUtils.isEmpty(status) && status.equals("appointmentmeeting")) {
            return new ListReserveMeetingFragment();
            //历史会议
        } else if (!TextUtils.isEmpty(status) && status.equals("meetinghistory")) {
            return new ListMeetingHistoryFragment();
            //视频会话
        } else {
            return new ListMeetingRecordFragment();
        }
    }

    @Override
    protected void refreshActivityData() {

    }

    @Override
    public void process() {
        finishByAnim = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

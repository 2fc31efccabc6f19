/*
 * Shows a conference's details, choosing the room fragment or the regular conference fragment from
 * the dataClfy of the "entity" extra. While resumed, it listens for "action_init_video_component"
 * and binds AssistService to log the video component in. When that broadcast arrives, the current
 * fragment's confirm button is enabled. Pausing unregisters the receiver and unbinds the service.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.fragment.DetailConferenceFragment;
import com.talteza.android.videoconference.base.fragment.DetailConferenceRoomFragment;
import com.talteza.android.videoconference.base.service.AssistService;

import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.ReceiverUtil;

public class DetailConferenceActivity extends BaseFragmentStructureActivity {
    /**
     * Casts initialFragment according to isRoom, so isRoom must match the fragment that
     * setInitialFragment created or the cast fails.
     */
    private BroadcastReceiver vidyoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRoom) {
                ((DetailConferenceRoomFragment) initialFragment).setConfirmBtnEnable();
            } else {
                ((DetailConferenceFragment) initialFragment).setConfirmBtnEnable();
            }
        }
    };
    /**
     * Written in setInitialFragment and read by setTitle, so the room title appears only after the
     * fragment has been chosen.
     */
    private boolean isRoom = false;

    @Override
    protected int setTitle() {
        return isRoom ? R.string.tx_detail_conference_room_title : R.string.tx_detail_conference;
    }

    @Override
    protected Fragment setInitialFragment() {
        ConferenceInfo entity = (ConferenceInfo) getIntent().getSerializableExtra("entity");
        // "room" gives the room fragment; any other value, including null, gives the regular one.
        // The entity extra itself must be present or this line throws.
        isRoom = "room".equals(entity.dataClfy);
        return isRoom ? new DetailConferenceRoomFragment() : new DetailConferenceFragment();
    }

    @Override
    protected void refreshActivityData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is live only between resume and
        // pause.
        ReceiverUtil.registReceiver("action_init_video_component", vidyoReceiver);
        ConnectionUtil.connectService(this, new ConnectionUtil.ServiceConnectionInterface<AssistService>() {
            // Once bound, the service starts the video component login with this activity as
            // context. A disconnect is ignored.
            @Override
            public void connectSuccess(AssistService object) {
                //初始化视频组件
                object.VideoComponentLogin(DetailConferenceActivity.this);
            }

            @Override
            public void connectDisconnected(ComponentName name) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes both resume steps, so each resume/pause cycle registers and binds once.
        ReceiverUtil.unRegistReceiver(vidyoReceiver);
        ConnectionUtil.disconnectService(this, AssistService.class);
    }

}

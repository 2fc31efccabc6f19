package com.talteza.android.videoconference.base.receiver.msghandler;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ConferenceMyActivity;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.MessageParam;

import talteza.android.library.utils.NotificationUtil;

/**
 * 会议预约消息类
 */
public class MessageHandlerAppointment extends AbsMessageHandler {

    @Override
    public void handleMessage(Context ctx, MessageParam msgInfo, Object... objects) {

        Intent appointmentIntent = new Intent(ctx, ConferenceMyActivity.class);
        NotificationUtil.showMessageOnNotification(ctx, 103, ctx.getString(R.string.tx_meeting_appointment_meeting_invit_with_you), msgInfo.fromDesc, msgInfo.msgContent, appointmentIntent, true);

        ctx.sendBroadcast(new Intent("action.talteza.system.newappointment"));

        //更新预约数量
        NewMessageCounter.getInstance().setNewSubscribeCountPlusOne();

    }

}

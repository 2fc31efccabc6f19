/*
 * Decides whether an incoming meeting invitation opens the answer screen. A call whose msgType is
 * exactly "vidyo" goes straight to TaltezaUtil.startAnswerActivity, skipping every other check.
 * Any other invitation is dropped with a debug log if isValidMsg rejects it or if the app is
 * already in the render activity; otherwise it opens the same answer screen. msgInfo and serv come
 * from AbsMessageHandlerInvit.
 */
package com.talteza.android.videoconference.base.receiver.msghandler;

import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.dialog.TaltezaGlobalMessageDialog;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.LogUtil;

public class MessageHandlerMeetingInvit extends AbsMessageHandlerInvit {
    public MessageHandlerMeetingInvit(MessageService service, TaltezaGlobalMessageDialog dialog) {
        super(service, dialog);
    }

    @Override
        protected void onInvit() {
            String info = String.format("系统消息[type->%s、code->%s、from->%s]", msgInfo.msgType, msgInfo.msgCode, msgInfo.fromUserId);
            // This branch returns before the expiry and in-meeting filters, so a "vidyo" call
            // reaches the answer screen even when the message is invalid or a meeting is already
            // showing.
            if (!TextUtils.isEmpty(msgInfo.msgType) && "vidyo".equals(msgInfo.msgType)) {
                LogUtil.d("收到Vidyo类型用户呼叫：\n" + info);
                TaltezaUtil.startAnswerActivity(serv, msgInfo);
                return;
            }

            if (!msgInfo.isValidMsg()) {
                LogUtil.d("有一条邀请消息已过期：\n" + info);
                return;
            }

            // Any invitation other than "vidyo" that arrives while the render activity is active
            // is only logged.
            if (MyApplication.getInstance().isInRenderActivity) {
                LogUtil.d("有一条邀请消息(但已处于会中，故过滤掉)：\n" + info);
                return;
            }

            TaltezaUtil.startAnswerActivity(serv, msgInfo);
        }

}

/*
 * Handles a realtime-meeting invitation with the same two filters as the other invitation
 * handlers. An invitation that fails isValidMsg, or arrives while the render activity is active,
 * is logged and dropped. Otherwise the answer screen is opened with false as its third argument.
 */
package com.talteza.android.videoconference.base.receiver.msghandler;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.dialog.TaltezaGlobalMessageDialog;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.LogUtil;

/**
 * <p>
 * 实时会议消息处理类
 * </p>
 */

public class MessageHandlerRealtimeInvit extends AbsMessageHandlerInvit {
    public MessageHandlerRealtimeInvit(MessageService service, TaltezaGlobalMessageDialog dialog) {
        super(service, dialog);
    }

    @Override
        protected void onInvit() {
          String info = String.format("系统消息[type->%s、code->%s、from->%s]", msgInfo.msgType, msgInfo.msgCode, msgInfo.fromUserId);
            if (!msgInfo.isValidMsg()) {
                LogUtil.d("有一条邀请消息已过期：\n" + info);
                return;
            }

            if (MyApplication.getInstance().isInRenderActivity) {
                LogUtil.d("有一条邀请消息(但已处于会中，故过滤掉)：\n" + info);
                return;
            }
        // The third argument false is the only difference from the system reminder handler, which
        // passes true here.
        if(dialog != null && msgInfo != null) {
            TaltezaUtil.startAnswerActivity(serv, msgInfo, false);
        }
        }

}

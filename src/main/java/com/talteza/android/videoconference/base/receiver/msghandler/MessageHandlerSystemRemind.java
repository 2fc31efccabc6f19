/*
 * Handles a system reminder invitation and holds the confirmation dialog behind it. onInvit drops
 * invalid or in-meeting messages and otherwise opens the answer screen with true as its third
 * argument. showDialog sets up the shared dialog: Enter starts RenderActivity with meeting extras
 * taken from msgInfo, and Cancel only dismisses. The dismiss listener clears msgInfo and stops the
 * ring, so both button handlers depend on that shared state.
 */
package com.talteza.android.videoconference.base.receiver.msghandler;

import android.content.Intent;
import android.view.View;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaGlobalMessageDialog;
import com.talteza.android.videoconference.base.entity.MessageParamExt;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.List;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.view.draggableview.OnDragLayoutDismissListener;

/**
 * <p>
 *     系统邀请消息
 * </p>
 */

public class MessageHandlerSystemRemind extends AbsMessageHandlerInvit {

    /**
     * Only the first msgParams entry is read. If the list is null or empty, the three ids stay
     * empty strings and no "type" extra is added. For example, a first entry whose joinMode is
     * "audio" sets audioOnly, so the Intent carries type 1.
     */
    private View.OnClickListener leftBtnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (msgInfo != null) {
                String videoId = "";
                String inviteCode = "";
                String videoTag = "";
                List<MessageParamExt> msgParams = msgInfo.msgParams;
                boolean audioOnly = false;
                if (msgParams != null && !msgInfo.msgParams.isEmpty()) {
                    videoId = msgInfo.msgParams.get(0).videoId;
                    inviteCode = msgInfo.msgParams.get(0).inviteCode;
                    videoTag = msgInfo.msgParams.get(0).videoTag;
                    if ("audio".equals(msgInfo.msgParams.get(0).joinMode)) {
                        audioOnly = true;
                    }
                }
                Intent intent = new Intent(serv, RenderActivity.class);
                // serv is the context here, and Android requires this flag when an Activity is
                // started from outside an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("entityId", videoId);
                intent.putExtra("PIN", videoTag);
                intent.putExtra("inviteCode", inviteCode);
                intent.putExtra("meetingID", msgInfo.fromGroupId);
                intent.putExtra("groupType", msgInfo.fromGroupType);
                // type 1: join in audio mode
                if (audioOnly) {
                    intent.putExtra("type", 1);
                }
                // Every extra is copied into the Intent before dismiss runs, because the dismiss
                // listener set in showDialog sets msgInfo to null.
                dialog.dismiss();
                serv.startActivity(intent);
            } else {
                dialog.dismiss();
            }
        }
    };

    /**
     * Cancel only dismisses the dialog; clearing msgInfo and stopping the ring happen in the
     * dismiss listener.
     */
    private View.OnClickListener rightBtnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    public MessageHandlerSystemRemind(MessageService service, TaltezaGlobalMessageDialog dialog) {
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

            // Passes true here, whereas the realtime handler passes false.
            if(dialog != null && msgInfo != null) {
                TaltezaUtil.startAnswerActivity(serv, msgInfo, true);
            }
        }

    private void showDialog() {
        dialog.setTitle(serv.getString(R.string.tx_meeting_invitation));
        dialog.setBottomBtn(serv.getString(R.string.tx_enter), leftBtnlistener, serv.getString(R.string.tx_cancel),
                rightBtnlistener);
        // On every dismiss, through Enter, Cancel or otherwise, the handler forgets the current
        // message and stops any ringing that mRingUtil holds.
        dialog.setOnDismissListener(new OnDragLayoutDismissListener() {
            @Override
            public void onDismiss() {
                msgInfo = null;
                if (mRingUtil != null) {
                    mRingUtil.stop();
                }
            }
        });
        if (dialog.isShow()) {
            dialog.dismiss();
        }
        // The text is the sender's fromDesc in square brackets, followed by the localized
        // invitation sentence.
        dialog.setContentText("[" + msgInfo.fromDesc + "]" + serv.getString(R.string.tx_somebody_invit_you));
        dialog.showAtScreenCenter();
    }

}

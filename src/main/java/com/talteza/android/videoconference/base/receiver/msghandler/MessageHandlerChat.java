package com.talteza.android.videoconference.base.receiver.msghandler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.dialog.FastReplyWindow;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.function.runtimelog.RuntimeLogger;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.NotificationUtil;
import talteza.android.library.utils.StringUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

/**
 * 聊天消息队列处理类
 */
public class MessageHandlerChat extends AbsMessageHandler {
    protected Context mContext;
    protected FastReplyWindow fastReplyWindow;

    public MessageHandlerChat(Context serv) {
        this.mContext = serv;
        this.fastReplyWindow = new FastReplyWindow(serv);
    }

    @Override
    public void handleMessage(final Context ctx, final MessageParam msgInfo, Object... objects) {

        LogUtil.d("new message->" + msgInfo);
        MessageService serv = (MessageService) objects[0];

        if ("889".equals(msgInfo.msgPriority)) {
            //执行命令解析，返回内容

            if (!TextUtils.isEmpty(msgInfo.msgContent) && !TextUtils.isEmpty(msgInfo.msgType)) {
                if (msgInfo.msgType.equals("msg_user")) {
                    if (msgInfo.msgContent.startsWith("runtimeaction://")) {
                        //发送命令信息
                        String msg = RuntimeLogger.getInstance().orderReturnString(ctx, msgInfo.msgContent);
                        MessageParam messageParam = new MessageParam();
                        messageParam.msgId = System.currentTimeMillis() + "";
                        messageParam.fromUserId = String.valueOf(MyApplication.getUserID());
                        messageParam.fromDesc = MyApplication.getUserName();
                        messageParam.toUserId = msgInfo.fromUserId;
                        messageParam.msgType = "msg_user";
                        messageParam.msgCode = "msg_general";
                        messageParam.msgContent = msg;

                        TaltezaUtil.sendMessage(ctx, messageParam, new TaltezaResultHandler() {
                            @Override
                            public void handleResultByTalteza(HttpResult result) {

                            }
                        });
                        return;
                    } else if (msgInfo.msgContent.startsWith("runtimecontent://")) {
                        //发送命令信息
                        MessageParam messageParam = new MessageParam();
                        messageParam.msgId = System.currentTimeMillis() + "";
                        messageParam.fromUserId = String.valueOf(MyApplication.getUserID());
                        messageParam.fromDesc = MyApplication.getUserName();
                        messageParam.toUserId = msgInfo.fromUserId;
                        messageParam.msgType = "msg_user";
                        messageParam.msgCode = "msg_general";
                        messageParam.msgContent = RuntimeLogger.getInstance().queryReturnJsonString(msgInfo.msgContent);

                        TaltezaUtil.sendMessage(ctx, messageParam, new TaltezaResultHandler() {
                            @Override
                            public void handleResultByTalteza(HttpResult result) {

                            }
                        });
                        return;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(msgInfo.msgType) && msgInfo.msgType.endsWith("close_fast_reply")) {
            fastReplyWindow.dismiss();
            return;
        }

        if (!TextUtils.isEmpty(msgInfo.msgType)) {
            //会中消息只做持久化，不计入新消息数量
            if (msgInfo.msgType.endsWith("meeting")
                    || msgInfo.msgType.endsWith("room")
                    ||("msg_user".equals(msgInfo.msgType)&& !TextUtils.isEmpty(msgInfo.fromGroupId))) {
                LogUtil.d("MessageHandlerChat 持久化消息成功，因为是会中消息，所以不做配置存储");
                persistentMsg(ctx, msgInfo, false);
                if(MyApplication.getInstance().isInRenderActivity){
                    //声音提醒
                    NotificationUtil.messageRing(mContext);
                }
                return;
            }
        }


        int type = msgInfo.msgType.endsWith("user") ? 1
                : msgInfo.msgType.endsWith("group") ? 2
                : 0;
        /**
         * 1. 持久化数据
         */
        if (type != 0) {
            Intent chatIntent = new Intent(ctx, ChatActivity.class);
            ContactsInfo entityFrom = new ContactsInfo();
            entityFrom.dataClfy = type == 1 ? "user" : "group";
            entityFrom.dataId = StringUtil.parseToInt(type == 1 ? msgInfo.fromUserId : msgInfo.fromGroupId);
            entityFrom.dataName = msgInfo.fromDesc;
            chatIntent.putExtra("entity", entityFrom);

            //持久化
            persistentMsg(ctx, msgInfo, true);

            if (AppUtil.isAction(ctx)) {
                //声音提醒
                NotificationUtil.messageRing(mContext);
            } else {
                switch (type) {
                    case 1:/**按设置弹出消息悬浮窗或通知*/
                        if (PreferenceUtil.getSimpleCheckValue("msgPopupWindow")) {
                            //声音提醒
                            NotificationUtil.messageRing(mContext);
                            fastReplyWindow.showAtScreenLeftTop(msgInfo);
                        }else {
                            NotificationUtil.showMessageOnNotification(serv, 102, ctx.getString(R.string.tx_new_msg), msgInfo.fromDesc + ctx.getString(R.string.tx_said), "" + msgInfo.msgContent, chatIntent, true);
                        }
                        break;

                    case 2:
                        NotificationUtil.showMessageOnNotification(serv, 103, ctx.getString(R.string.tx_new_msg), msgInfo.fromDesc + ctx.getString(R.string.tx_said_in_group), "" + msgInfo.msgContent, chatIntent, true);
                        break;
                }
            }
        }
    }


    /**
     * 将消息持久化
     *
     * @param msgInfo
     */
    private void persistentMsg(Context ctx, final MessageParam msgInfo, final boolean count) {
        ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {

            @Override
            public void workThreadIsDone(Boolean result) {
                if (result) {
                    LogUtil.d("MessageHandlerChat 持久化消息成功->" + msgInfo.toString());
                    Intent intent = new Intent("action.talteza.system.newmessage");
                    intent.putExtra("msgInfo", msgInfo);
                    ctx.sendBroadcast(intent);

                    //标识已经检查过新消息
                    LoginInfo userInfo = MyApplication.getUserInfo();
                    if (userInfo != null) {
                        userInfo.isChecked = true;
                    }
                }
            }

            @Override
            public Boolean runInWorkThread() {
                try {
                    MyApplication.getDao().save(msgInfo);
                    if (count) {
                        //新消息
                        String key = TextUtils.isEmpty(msgInfo.fromGroupType) ? msgInfo.fromUserId + "user" : msgInfo.fromGroupId + "group";
                        //存储内容
                        NewMessageCounter.getInstance().setContent(key, msgInfo.msgContent);
                        //设置新消息数量累加
                        NewMessageCounter.getInstance().setCountPlusOne(key);
                        NewMessageCounter.getInstance().setNewMsgCountPlusOne();
                        NewMessageCounter.getInstance().setNewMsgTime(key);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }).startThread();
    }

}

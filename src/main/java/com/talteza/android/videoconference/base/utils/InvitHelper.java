/*
 * Builds meeting-invitation messages and sends them through TaltezaUtil.sendMessage. The instance
 * path takes a set of contacts and turns it into a comma-separated ID string and a short display
 * string. It then sends an invitation tagged with a fresh invite code and opens CallActivity to
 * wait for answers. The static invit adds one contact to an existing meeting described by a
 * MeetingHelper. defaultCallback answers an accept message by opening RenderActivity with the
 * invite code from this helper's last instance invitation.
 */
package com.talteza.android.videoconference.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.CallActivity;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.thread.template.AbsLoopThread;
import talteza.android.library.utils.LogUtil;

public class InvitHelper
{
    /**
     * Holds the last message sent by the instance invit, and keeps it after sending.
     */
    public MessageParam invitParam;
    
    public static interface InvitCallback
    {
        void onInvitStart();
        
        void onInvitEnd();
        
        void onSomeoneAnswer(MessageParam msgParam, String videoOrAudio);
    }
    
    private InvitCallback mInvitCallback;
    
    private AbsLoopThread<Integer> inInviteTimer;
    
    private Activity activity;
    
    private String inviteCode;
    private String mode = "video";
    
    /**
     * Sent as validTime in invitations from both invit paths.
     */
    private static final String validTime = "60";
    
    /**
     * 邀请的类型，realtime--即时会议邀请
     */
    public String inviteType = "realtime";
    
    /**
     * 接收邀请的对象类型，user或group
     */
    public String receiveMsgObjType = "user";
    
    /**
     * 是否正在邀请
     */
    public boolean inInvitation = false;
    
    /**
     * 此次邀请会话是否已取消。true--已取消
     */
    public boolean cancelInvit = false;
    
    public InvitHelper(Activity context)
    {
        activity = context;
    }
    
    /**
     * 发送邀请,发送邀请成功后，会进入邀请界面
     * @param inviteeList
     *            邀请对方的数据集<userId,ContactsInfo>
     */
    public void invit(String mode,
            HashMap<Long, ContactsInfo> inviteeList)
    {
        // Both collection overloads need at least one contact, because the helpers below strip a
        // trailing comma.
        invit(mode,
              transformUserIdToStringArray(inviteeList.values()),
              getReceiverDisplayString(inviteeList.values()));
    }
    
    /**
     * 发送邀请,发送邀请成功后，会进入邀请界面
     * @param inviteeList
     */
    public void invit(String mode, List<ContactsInfo> inviteeList)
    {
        invit(mode,
              transformUserIdToStringArray(inviteeList),
              getReceiverDisplayString(inviteeList));
    }
    
    /**
     * 发送邀请,发送邀请成功后，会进入邀请界面
     * @param mode
     * @param toUserIdStr
     */
    public void invit(String mode, String toUserIdStr,
            String receiverDisplay)
    {
        // While the video component isn't initialized, nothing is sent: the user gets a toast and
        // no field changes.
        if (!MyApplication.getInstance().vidyoInitSuccess())
        {
            TaltezaUtil.showToast(activity,
                    activity.getString(R.string.tx_invit_video_component_initializing));
            return;
        }
        
        // Each call starts a new session: cancelInvit is cleared and a new invite code replaces
        // the old one, so defaultCallback later uses this call's code.
        cancelInvit = false;
        
        generateInviteCode();
        this.mode = mode;
        ServerInfo si = MyApplication.serverInfo();
        
        MessageParam p = new MessageParam();
        // The current time in milliseconds serves as the message ID, so two calls in the same
        // millisecond get the same ID.
        p.msgId = String.valueOf(System.currentTimeMillis());
        p.msgType = "event";
        p.msgCode = "e_meeting_invite_main";
        p.fromGroupType = "meeting";
        p.fromUserId = String.valueOf(MyApplication.getUserID());
        
        CfgParams cfgParam = MyApplication.getUserDetailInfo();
        
        if(cfgParam != null)
        {
            // Concatenating with "" makes a String, so a null userName becomes the text "null".
            p.fromDesc = cfgParam.userName + "";
        }
        
        p.feedbackFlag = "1";
        MessageParamExt ext = new MessageParamExt();
        ext.inviteType = inviteType;
        ext.inviteCode = inviteCode;
        ext.validTime = validTime;
        ext.joinMode = this.mode;
        ext.videoId = MyApplication.vidyoUser().entityId;
        p.setMsgParams(ext);


        // receiveMsgObjType picks the target: "user" puts the comma-separated IDs in toUserId,
        // "group" puts them in toGroupId, and any other value sets neither.
        if("user".equals(receiveMsgObjType))
        {   
            p.toUserId = toUserIdStr;
            p.toGroupType = "meeting";
        }
        else if("group".equals(receiveMsgObjType))
        {
            p.toGroupId = toUserIdStr;
            p.toGroupType = "group";
        }
        
        invitParam = p;
        
        // 发送邀请
        TaltezaUtil.sendMessage(activity, p);
        
        // 进入等待界面
        Intent goToCalInterface = new Intent(activity, CallActivity.class);
        goToCalInterface.putExtra("mode", mode);
        goToCalInterface.putExtra("receiverType", receiveMsgObjType);
        goToCalInterface.putExtra(
                "entity",
                p);
        goToCalInterface.putExtra("display", receiverDisplay);
        goToCalInterface.putExtra("inviteCode", inviteCode);
        activity.startActivity(goToCalInterface);
    }
    
    /**
     * 向会议中的指定联系人发送会议邀请
     * @param context
     * @param helper
     * @param contractInfo
     */
    public static void invit(Context context, MeetingHelper helper,
            ContactsInfo contractInfo)
    {
        // The toast is shown before the message is built and sent, so it appears even if sending
        // later fails.
        TaltezaUtil.showToast(context,
                String.format(context
                                     .getString(R.string.tx_already_send_invitation_to_someone),
                        contractInfo.dataName));
        
        ServerInfo si = MyApplication.serverInfo();
        
        MessageParam p = new MessageParam();
        p.msgId = String.valueOf(System.currentTimeMillis());
        p.msgType = "event";
        p.msgCode = "e_meeting_invite_main";
        
        p.msgTitle = helper.meetingName;
        p.fromGroupType = helper.groupType;
        p.fromGroupId = helper.meetingID;
        p.fromUserId = String.valueOf(MyApplication.getUserID());
        
        CfgParams cfgParam = MyApplication.getUserDetailInfo();
        
        if(cfgParam != null)
        {
            p.fromDesc = cfgParam.userName + "";
        }
        
        // Unlike the instance path, this sets both the meeting as toGroupId and the single
        // contact's dataId as toUserId.
        p.toGroupType = "meeting";
        p.toGroupId = helper.meetingID;
        
        p.feedbackFlag = "1";
        MessageParamExt ext = new MessageParamExt();
        ext.inviteType = "meeting";
        ext.validTime = validTime;
        // The invite code, join mode, video ID and PIN all come from the helper, so the invitation
        // describes the helper's meeting.
        ext.inviteCode = helper.inviteCode;
        ext.joinMode = helper.getMeetingTypeString();
        ext.videoId = helper.entityID;
        ext.videoTag = helper.videoComponentConferencePIN;
        p.setMsgParams(ext);

        p.toUserId = String.valueOf(contractInfo.dataId);
        
        TaltezaUtil.sendMessage(context, p);
    }

    public String getMode()
    {
        return mode;
    }
    
    public void setInvitCallback(InvitCallback call)
    {
        mInvitCallback = call;
    }

    /**
     * 遍历所有用户的id,转换成以逗号分隔的字符串
     * @param selectedList {@link ContactsInfo}
     */
    public static String transformUserIdToStringArray(
            Collection<ContactsInfo> selectedList)
    {
        // Example: contacts with dataId 12 and 34 build "12,34,", and cutting the last character
        // gives "12,34". With no contacts the builder is empty, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        StringBuilder userIdArray = new StringBuilder();
        for (ContactsInfo ci : selectedList)
        {
            userIdArray.append(ci.dataId + ",");
        }
        String idStr = userIdArray.toString();
        idStr = idStr.substring(0, idStr.length() - 1);
        LogUtil.d("选中的用户id序列->" + idStr);
        return idStr;
    }

    public String getReceiverDisplayString(
            Collection<ContactsInfo> selectedList)
    {
        StringBuilder userNameArray = new StringBuilder();
        for (ContactsInfo ci : selectedList)
        {
            userNameArray.append(ci.dataName + ",");
        }
        String nameStr = userNameArray.toString();
        // After the trailing comma is removed, text over 14 characters is cut to 14 and marked.
        // For example, "aaaaaa", "bbbbbb" and "cccccc" join to 20 characters, so the result is
        // "aaaaaa,bbbbbb," plus "...等". Empty input throws as in the method above.
        nameStr = nameStr.substring(0, nameStr.length() - 1);
        int maxLength = 14;
        if(nameStr.length() > maxLength)
        {
            nameStr = nameStr.substring(0, maxLength) + "...等";
        }
        
        return nameStr;
    }

    public void generateInviteCode()
    {
        // User ID, entity ID and the time in whole seconds, joined by underscores: user 7, entity
        // 9 and 12345678 ms give "7_9_12345". The same user calling twice within one second gets
        // the same code.
        inviteCode = MyApplication.getUserID()
                + "_"
                + MyApplication.getEntityID()
                + "_" + System.currentTimeMillis() / 1000;
    }
    
    public InvitCallback defaultCallback = new InvitCallback()
    {

        @Override
        public void onInvitStart()
        {

        }

        @Override
        public void onInvitEnd()
        {
        }

        @Override
        public void onSomeoneAnswer(MessageParam param, String mode)
        {
            if (param != null)
            {
                ServerInfo si = MyApplication.serverInfo();
                // Only messages with code e_meeting_invite_answer start the meeting; any other
                // code, or a null param, does nothing.
                if ("e_meeting_invite_answer"
                        .equals(param.msgCode))
                {
                    // 进行会议,由创建者进行会议
                    Intent renderIntent = new Intent(activity,
                            RenderActivity.class);
                    // The entity ID is read from MyApplication again. The inviteCode field comes
                    // from the last generateInviteCode, so it stays null if this helper never sent
                    // an instance invitation.
                    renderIntent.putExtra("entityId",
                                  MyApplication.getEntityID());
                    renderIntent.putExtra("inviteCode",
                              inviteCode);
                    // Only the "audio" mode adds type 1, and any other mode leaves that extra out.
                    // isManager is set to true on every launch from this path.
                    if ("audio".equals(
                                  mode))
                    {
                        renderIntent.putExtra("type",
                                      1);
                    }
                    renderIntent.putExtra("isManager", true);
                    activity.startActivity(renderIntent);
                }
            }
        }
    };
}

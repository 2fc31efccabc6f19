/*
 * Shows each meeting participant as a list row with a hidden action bar for hang up or re-invite,
 * remote mic mute, video pause and room camera control, and keeps that bar open on at most one row
 * at a time. The three-dot button calls openOprateBar, which clears isChecked on every item, sets
 * it on the tapped one and redraws, so bindData then shows the bar only on that row. Each action
 * listener holds its row's ContactsInfo, sends its request through the shared meetingHelper or an
 * HTTP call, and then calls closeOprateBar. The owner must assign meetingHelper before rows are
 * bound, because unselected rows read meetingHelper.isManager with no null check.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.dialog.ChatWindow;
import com.talteza.android.videoconference.base.dialog.ListParticipatorWindow;
import com.talteza.android.videoconference.base.dialog.RoomCameraControlWindow;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.InvitHelper;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewHolder;

public class ListParticipatorAdapter extends BasicAdapter<ContactsInfo> {

    public ListParticipatorWindow listParticipatorWindow;
    public ChatWindow chatWindow;
    public MeetingHelper meetingHelper;
    /**
     * One listener is shared by all rows; the row position comes from the tag bindData puts on the
     * button, and passing the button as anchor starts the auto-close timer.
     */
    private View.OnClickListener threeDotOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            openOprateBar(tag, v);
        }
    };

    public ListParticipatorAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_participato;
    }

    @Override
    protected void bindData(View v, ContactsInfo data, int position) {
        TextView nameTextView = ViewHolder.get(v, R.id.contacts_name);
        nameTextView.setText("" + data.dataName);
        ImageView imageView = ViewHolder.get(v, R.id.iv_icon);
        // The returned icon type is kept so the camera-control button further down is offered only
        // when it equals 1 for a "vroom" row.
        int iconType = TaltezaUtil.showContactsIconOnMeeting(imageView, data);
        ImageView threeDot = ViewHolder.get(v, R.id.iv_three_dot);
        ViewGroup bar = ViewHolder.get(v, R.id.layout_oprate);
        //记录操作对象
        threeDot.setTag(position);
        threeDot.setOnClickListener(threeDotOnClick);
        //参会人内容区域默认显示效果
        if (data.isChecked) {
            threeDot.setVisibility(View.GONE);
            //会议成员选中
            if (bar.getVisibility() == View.GONE) {
                bar.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(alphaAnimation);
                layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                bar.setLayoutAnimation(layoutAnimationController);
            } else {
                bar.setVisibility(View.VISIBLE);
            }
        } else {
            threeDot.setVisibility(View.GONE);
            // The three-dot button appears only for a manager, and never on the manager's own row.
            if (MyApplication.getUserID() != data.dataId && meetingHelper.isManager) {
                threeDot.setVisibility(View.VISIBLE);
            }
            bar.setVisibility(View.GONE);
        }


        ImageView ivHangUp = ViewHolder.get(v, R.id.iv_hangup);
        //与会人员状态 1：与会
        if (Integer.valueOf(data.dataStatus) != 1) {
            // Not in the meeting: the button turns into a grey re-call button and both mute
            // buttons are hidden. The icon checks below run in order, so the later one wins; an
            // "exroom" participant with joinMode "audio" ends up with the audio icon.
            ivHangUp.setBackgroundColor(Color.parseColor("#CCCCCC"));
            ivHangUp.setImageResource(R.drawable.ic_renderactivity_bottom_oprate_video_n);
            ViewHolder.get(v, R.id.iv_mute_audio).setVisibility(View.GONE);
            ViewHolder.get(v, R.id.iv_mute_video).setVisibility(View.GONE);
            //图标（按类型："exroom"――外部参会人，"vroom"――视频会议室，"aroom"――语音会议室）
            if ("exroom".equals(data.dataClfy) && !"video".equals(data.joinMode)) {
                //外部参会人，且不是视频邀请
                ivHangUp.setImageResource(R.drawable.ic_in_meeting_item_oprate_hangupnew);
            }
            if ("audio".equals(data.joinMode)) {
                //音频邀请
                ivHangUp.setImageResource(R.drawable.ic_out_meeting_item_oprate_hangupaudio);
            }
        } else {
            // In the meeting: red hang-up button with both mute buttons shown, except that an
            // external participant who did not join by video gets no video button.
            ivHangUp.setBackgroundColor(Color.parseColor("#ED4721"));
            ivHangUp.setImageResource(R.drawable.ic_in_meeting_item_oprate_hangup);
            ViewHolder.get(v, R.id.iv_mute_audio).setVisibility(View.VISIBLE);
            ImageView muteVideoIV = ViewHolder.get(v, R.id.iv_mute_video);
            muteVideoIV.setVisibility(View.VISIBLE);
            //图标（按类型："exroom"――外部参会人，"vroom"――视频会议室，"aroom"――语音会议室）
            if ("exroom".equals(data.dataClfy) && !"video".equals(data.joinMode)) {
                muteVideoIV.setVisibility(View.GONE);
            }
        }
        //挂断
        ivHangUp.setOnClickListener(new OprateHangupOnClick(data, position));

        //静音
        ImageView muteaudioIV = ViewHolder.get(v, R.id.iv_mute_audio);
        // Listeners are created anew on every bind, so a recycled row always acts on the item it
        // currently shows. flag0 true means the mic is muted and picks the muted icon.
        muteaudioIV.setOnClickListener(new OprateMuteAudioOnClick(data, position));
        muteaudioIV.setImageResource(data.flag0 ? R.drawable.ic_in_meeting_item_oprate_mute_audio : R.drawable.ic_in_meeting_item_oprate_open_audio);
        muteaudioIV.setTag(false);
        //暂停
        ImageView muteVideoIV = ViewHolder.get(v, R.id.iv_mute_video);
        muteVideoIV.setOnClickListener(new OprateMuteVideoOnClick(data, position));
        // flag1 true means video is paused, and picks the paused icon.
        muteVideoIV.setImageResource(data.flag1 ? R.drawable.ic_in_meeting_item_oprate_mute_video : R.drawable.ic_in_meeting_item_oprate_open_video);
        //暂停标记
        muteVideoIV.setTag(false);
        //区分会议室人员 单独处理
        ImageView imageViewChat = ViewHolder.get(v, R.id.iv_chat);
        // For a video room whose icon type is 1, the chat listener is replaced by the
        // camera-control listener on the same button.
        imageViewChat.setOnClickListener(new OprateChatOnClick(data, position));
        if ("vroom".equals(data.dataClfy) && iconType == 1) {
            //视频会议室：显示云台控制按钮
            imageViewChat.setVisibility(View.VISIBLE);
            imageViewChat.setImageResource(R.drawable.ic_in_meeting_item_oprate_camera_control);
            imageViewChat.setOnClickListener(new OprateCameraControlOnClick(data, position));
        } else {
            imageViewChat.setVisibility(View.GONE);
        }
    }

    /**
     * 选中一项
     */
    public void openOprateBar(int position) {
        // With no anchor no timer is posted, so the bar stays open until something calls
        // closeOprateBar.
        openOprateBar(position, null);
    }

    /**
     * position must be a valid index into datas. Because every flag is cleared first, only one row
     * is ever marked. With an anchor, the bar closes itself 3000 ms later.
     */
    public void openOprateBar(int position, View anchor) {
        for (int i = 0; i < this.datas.size(); i++) {
            this.datas.get(i).isChecked = false;
        }
        this.datas.get(position).isChecked = true;
        notifyDataSetChanged();
        if (anchor != null) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeOprateBar();
                }
            }, 3000);
        }
    }

    /**
     * Clears the selection on every item and redraws, which hides every bar.
     */
    public void closeOprateBar() {
        for (int i = 0; i < this.datas.size(); i++) {
            this.datas.get(i).isChecked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses the action from dataStatus. Status 1 means the participant is in the meeting and
     * gets an end instruction. Any other status gets a re-invite, or for an external participant
     * not invited by video, an HTTP re-call by name.
     */
    class OprateHangupOnClick implements View.OnClickListener {

        ContactsInfo data;
        int position;

        public OprateHangupOnClick(ContactsInfo data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //不在会中：邀请重呼
            if (Integer.valueOf(data.dataStatus) != 1) {
                //外部参会人
                if ("exroom".equals(data.dataClfy)) {
                    //视频邀请
                    if ("video".equals(data.joinMode)) {
                        if (meetingHelper != null) {
                            InvitHelper.invit(mctx, meetingHelper, data);
                        }
                    } else {
                        //外部参会人
                        if (meetingHelper != null) {
                            ReCall(data.dataName);
                        }
                    }
                } else {
                    if (meetingHelper != null) {
                        InvitHelper.invit(mctx, meetingHelper, data);
                    }
                }
            } else {
                if (meetingHelper != null) {
                    // The participant id is sent as a decimal string.
                    meetingHelper.sendMeetingControlInstruct("e_meeting_control_ended", data.dataId + "");
                }
            }
            // The bar closes in every branch, even when meetingHelper is null and nothing was
            // sent.
            closeOprateBar();
        }
    }

    /**
     * 外部参会人会中呼叫
     *
     * @param dataName 联系人名称
     */
    public void ReCall(String dataName) {
        // Posts a single "ext_call_req" DataMaintain record, serialized as a JSON array, to
        // dataproc.htm together with the user id and session code.
        final ServerInfo serverInfo = MyApplication.serverInfo();
        PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        ArrayList<DataMaintain> list = new ArrayList<DataMaintain>();
        DataMaintain maintain = new DataMaintain();
        maintain.dataModel = "ext_call_req";
        maintain.opType = "req";
        // When the helper has no group type, the request is related to "meeting".
        maintain.relateType = TextUtils.isEmpty(meetingHelper.groupType) ? "meeting" : meetingHelper.groupType;
        long meetingId = 0;
        try {
            // A meeting ID that is not an integer, or is out of int range, leaves relateId at 0.
            meetingId = Integer.parseInt(meetingHelper.meetingID);
        } catch (NumberFormatException e1) {
        }
        maintain.relateId = meetingId;
        maintain.dataCode = dataName;
        list.add(maintain);
        param.addParam("dataList", JSONArray.toJSONString(list));

        // The only visible effect of the response is a toast of returnMsg when present; whether
        // success is "true" or not, the handler does nothing more.
        HttpRequestUtil.sendRequest(getContext(), 0, param, new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                if (!TextUtils.isEmpty(result.jsonResult)) {
                    String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                    if (TextUtils.isEmpty(returnMsg)) {
                        return;
                    } else {
                        //根据系统语言显示返回消息
                        TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                        if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                            return;
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * 摄像头控制
     */
    class OprateCameraControlOnClick implements View.OnClickListener {

        ContactsInfo data;
        int position;

        public OprateCameraControlOnClick(ContactsInfo data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The camera window is created on first use and reused afterwards. The participant
            // list window is dismissed so that the camera window is left on screen.
            if(mRoomCameraControlWindow == null){
                mRoomCameraControlWindow = new RoomCameraControlWindow(getContext());
            }
            if(mRoomCameraControlWindow != null){
                mRoomCameraControlWindow.showAtScreenCenter(data);
                if(listParticipatorWindow != null){
                    listParticipatorWindow.dismiss();
                }
            }
            closeOprateBar();
        }
    }

    /**
     * One camera-control window is shared by all rows of this adapter.
     */
    private RoomCameraControlWindow mRoomCameraControlWindow;

    /**
     * 远端 静音
     */
    class OprateMuteAudioOnClick implements View.OnClickListener {

        ContactsInfo data;
        int position;

        public OprateMuteAudioOnClick(ContactsInfo data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The command is sent at once, without waiting for a reply: an instruction to open the
            // mic if the participant is currently muted (flag0), otherwise to close it.
            String cmd;
            if (data.flag0) {
                //取消静音
                cmd = "e_meeting_control_mic_open";
            } else {
                //静音
                cmd = "e_meeting_control_mic_close";
            }
            if (meetingHelper != null) {
                meetingHelper.sendMeetingControlInstruct(cmd, data.dataId + "");
            }
            ((ImageView) v).setImageResource(!data.flag0 ? R.drawable.ic_in_meeting_item_oprate_mute_audio : R.drawable.ic_in_meeting_item_oprate_open_audio);
            // The icon is set from the negated flag before the flag is flipped, so it matches what
            // bindData draws for the new state.
            data.flag0 = !data.flag0;
            closeOprateBar();
        }
    }

    /**
     * 远端 暂停视频
     */
    class OprateMuteVideoOnClick implements View.OnClickListener {

        ContactsInfo data;
        int position;

        public OprateMuteVideoOnClick(ContactsInfo data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String cmd;
            // The same pattern as the mic: flag1 true sends the open-video instruction, and the
            // local flag and icon flip at once.
            if (data.flag1) {
                //开启视频
                cmd = "e_meeting_control_video_open";
            } else {
                //禁止视频
                cmd = "e_meeting_control_video_close";
            }
            if (meetingHelper != null) {
                meetingHelper.sendMeetingControlInstruct(cmd, data.dataId + "");
            }
            ((ImageView) v).setImageResource(data.flag1 ? R.drawable.ic_in_meeting_item_oprate_open_video : R.drawable.ic_in_meeting_item_oprate_mute_video);
            data.flag1 = !data.flag1;
            closeOprateBar();
        }
    }

    /**
     * 聊天
     */
    class OprateChatOnClick implements View.OnClickListener {

        ContactsInfo data;
        int position;

        public OprateChatOnClick(ContactsInfo data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Opens the shared chat window; the row's data is not passed to it.
            if (chatWindow != null) {
                chatWindow.showAtScreenCenter();
            }
            closeOprateBar();
        }
    }

}

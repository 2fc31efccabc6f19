/*
 * Lists contacts who can be invited into the meeting described by meetingHelper, giving each row a
 * video-invite button and a phone-invite button. The video button appears only when dataStatus is
 * 1. A video click passes the contact and meetingHelper to InvitHelper.invit. A phone click shows
 * a confirmation toast, then sends a phone conference invitation using the helper's meetingID and
 * groupType.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.InvitHelper;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

public class ListInMeetingInvitAdapter extends BasicAdapter<ContactsInfo> {

    /**
     * Must be set before any invite button is clicked; both listeners read it without a null
     * check.
     */
    public MeetingHelper meetingHelper;

    public ListInMeetingInvitAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_contacts_in_meeting_invit;
    }

    @Override
    protected void bindData(View view, ContactsInfo item, int position) {

        TextView nameView = ViewHolder.get(view, R.id.contacts_name);
        nameView.setText(item.dataName + "");
        nameView.setSelected(true);
        TaltezaUtil.showContactsIcon(ViewHolder.<ImageView> get(view ,R.id.iv_icon), item);

        ImageView iv_invite_video = ViewHolder.get(view,R.id.iv_invite_video);
        // A fresh listener per bind captures this row's item, so a reused row view always invites
        // the contact it currently shows.
        iv_invite_video.setOnClickListener(new OnInviteVideoClickListener(item));

        ImageView iv_invite_phone = ViewHolder.get(view,R.id.iv_invite_phone);
        iv_invite_phone.setOnClickListener(new OnInvitePhoneClickListener(item));

        //是否显示邀请视频按钮(联系人不在线时隐藏)
        int status = Integer.valueOf(item.dataStatus);
        // Any status other than 1, such as 0 or 2, hides the video button, while the phone button
        // stays visible in every case.
        if (status != 1){
            iv_invite_video.setVisibility(View.GONE);
        }else{
            iv_invite_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 邀请视频监听器
     */
    public class OnInviteVideoClickListener implements View.OnClickListener{

        private  ContactsInfo info;
        public OnInviteVideoClickListener(ContactsInfo info){
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            InvitHelper.invit(getContext() , meetingHelper ,info);
        }
    }

    public class OnInvitePhoneClickListener implements View.OnClickListener{

        private ContactsInfo info;
        public OnInvitePhoneClickListener(ContactsInfo info){
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // The format placeholder in tx_already_send_invitation_to_someone is filled with the
            // contact's name. The toast is shown before the invitation call is made.
            TaltezaUtil.showToast(mctx, String.format(mctx.getString(R.string.tx_already_send_invitation_to_someone), info.dataName));
            // The contact is described as a "user" reached by "phone", with its numeric dataId
            // passed as a string, e.g. 42 becomes "42".
            TaltezaUtil.invitePhoneConference(getContext(),
                    new DataMaintain.ContactsID("" + info.dataId, "user", info.dataName, "phone"),
                    meetingHelper.meetingID,
                    meetingHelper.groupType);
        }
    }
}

/*
 * Binds each contact row of a sortable list to a name, an icon and four check boxes, and stores
 * the contact's single chosen role in memberNum as a code: 0 none, 1 video, 2 microphone, 3 audio,
 * 4 moderator. The click listeners rewrite memberNum on the contact at their bound position and
 * keep moderatorNum as a running count of moderators. They then call notifyDataSetChanged, so
 * bindData redraws every row from those codes. The registered OnItemCheckedListener hears when a
 * contact moves between chosen and not chosen, and cancelChoose resets one contact from outside.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.azsortlistview.AZSortBasicAdapter;

public class MeetingAppointmentChooseParticipantsAdapter extends AZSortBasicAdapter<ContactsInfo> {

    /* when < 3 ,enable moderator */
    public int moderatorNum = 0;

    private OnItemCheckedListener mOnItemCheckedListener;

    public void setOnItemCheckedListener(OnItemCheckedListener mOnItemCheckedListener) {
        this.mOnItemCheckedListener = mOnItemCheckedListener;
    }

    public MeetingAppointmentChooseParticipantsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(View convertView, ContactsInfo data, int position) {
        TextView contactsName = (TextView) ViewHolder.get(convertView, R.id.contacts_name);
        ImageView iv_icon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
        contactsName.setText(data.dataName + "");

        TaltezaUtil.showContactsIcon(iv_icon, data);

        CheckBox cb_moderator = (CheckBox) ViewHolder.get(convertView, R.id.cb_moderator);
        CheckBox cb_video = (CheckBox) ViewHolder.get(convertView, R.id.cb_video);
        CheckBox cb_microphone = (CheckBox) ViewHolder.get(convertView, R.id.cb_microphone);
        CheckBox cb_audio = (CheckBox) ViewHolder.get(convertView, R.id.cb_audio);

        cb_moderator.setClickable(true);

        // A row that is already moderator keeps its box so it can be unchecked. Other rows show it
        // only below three moderators; with moderatorNum 3, a row with code 1 hides it.
        int b = data.memberNum == 4 ? CheckBox.VISIBLE : moderatorNum < 3 ? CheckBox.VISIBLE : CheckBox.INVISIBLE;
        cb_moderator.setVisibility(b);

        // New listeners are made on every bind so each holds this row's current position and acts
        // on datas.get(position) when clicked.
        cb_moderator.setOnClickListener(new ModeratorOnCheckChangeListener(position));
        cb_video.setOnClickListener(new VideoOnCheckChangeListener(position));
        cb_microphone.setOnClickListener(new MicrophoneOnCheckChangeListener(position));
        cb_audio.setOnClickListener(new AudioOnCheckChangeListener(position));

        // Because memberNum holds one code, a moderator row locks the other three boxes; checking
        // moderator replaces any video or microphone code with 4.
        if (data.memberNum == 4) {
            ViewUtil.disable(cb_video);
            ViewUtil.disable(cb_microphone);
            ViewUtil.disable(cb_audio);
        } else {
            ViewUtil.enable(cb_video);
            ViewUtil.enable(cb_microphone);
            ViewUtil.enable(cb_audio);
        }

        // Each code checks the boxes of its role, and code 4 also shows video checked; any other
        // code leaves the boxes as they were before this bind.
        switch (data.memberNum) {
            case 0:
                cb_moderator.setChecked(false);
                cb_video.setChecked(false);
                cb_microphone.setChecked(false);
                cb_audio.setChecked(false);
                break;
            case 1:
                cb_moderator.setChecked(false);
                cb_video.setChecked(true);
                cb_microphone.setChecked(false);
                cb_audio.setChecked(false);
                break;
            case 2:
                cb_moderator.setChecked(false);
                cb_video.setChecked(false);
                cb_microphone.setChecked(true);
                cb_audio.setChecked(false);
                break;
            case 3:
                cb_moderator.setChecked(false);
                cb_video.setChecked(false);
                cb_microphone.setChecked(false);
                cb_audio.setChecked(true);
                break;
            case 4:
                cb_moderator.setChecked(true);
                cb_video.setChecked(true);
                cb_microphone.setChecked(false);
                cb_audio.setChecked(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_meeting_appointment_choose_participants;
    }

    class ModeratorOnCheckChangeListener implements View.OnClickListener {
        private int position;

        public ModeratorOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            boolean ischecked = cb.isChecked();
            // The callback fires when a contact with no role becomes moderator, or on any uncheck;
            // going from video or microphone to moderator keeps the contact chosen, so no callback
            // is sent.
            if (mOnItemCheckedListener != null && (datas.get(position).memberNum == 0 || !ischecked)) {
                mOnItemCheckedListener.onItemChecked(cb, datas.get(position), position, ischecked);
            }

            // Checking always sets 4 and adds one to the count; unchecking sets 0 and subtracts
            // one.
            datas.get(position).memberNum = ischecked ? 4 : 0;
            moderatorNum += ischecked ? 1 : -1;
            notifyDataSetChanged();
        }
    }

    class VideoOnCheckChangeListener implements View.OnClickListener {

        private int position;

        public VideoOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A moderator row's video box is disabled, and returning here also keeps code 4 from
            // being overwritten.
            if(datas.get(position).memberNum==4){
                return;
            }
            CheckBox cb = (CheckBox) v;
            boolean ischecked = cb.isChecked();
            // Example: microphone (2) to video checked gives 1; both old and new codes are
            // nonzero, so the callback is skipped because the contact stays chosen. From 0 to 1,
            // or 1 to 0, it fires.
            int lastResult = datas.get(position).memberNum;
            datas.get(position).memberNum = ischecked ? 1 : 0;
            notifyDataSetChanged();
            if (lastResult != 0 && datas.get(position).memberNum != 0) {
                return;
            }
            if (mOnItemCheckedListener != null) {
                mOnItemCheckedListener.onItemChecked(cb, datas.get(position), position, ischecked);
            }
        }
    }

    class MicrophoneOnCheckChangeListener implements View.OnClickListener {

        private int position;

        public MicrophoneOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Works like the video listener, with code 2 in place of 1.
            if(datas.get(position).memberNum==4){
                return;
            }
            CheckBox cb = (CheckBox) v;
            boolean ischecked = cb.isChecked();
            int lastResult = datas.get(position).memberNum;
            datas.get(position).memberNum = ischecked ? 2 : 0;
            notifyDataSetChanged();
            if (lastResult != 0 && datas.get(position).memberNum != 0) {
                return;
            }
            if (mOnItemCheckedListener != null) {
                mOnItemCheckedListener.onItemChecked(cb, datas.get(position), position, ischecked);
            }
        }
    }

    class AudioOnCheckChangeListener implements View.OnClickListener {

        private int position;

        public AudioOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Shows a toast only and leaves memberNum unchanged, so code 3 is never set from this
            // box.
            TaltezaUtil.showToastDeveloping(MeetingAppointmentChooseParticipantsAdapter.this.getContext());
        }
    }

    /**
     * Resets the first contact whose dataId matches, lowering moderatorNum if it was moderator;
     * with no match, it only redraws.
     */
    public void cancelChoose(ContactsInfo contact) {
        for (int i = 0; i < datas.size(); i++) {
            ContactsInfo con = datas.get(i);
            if (con.dataId != contact.dataId) {
                continue;
            }
            if (con.memberNum == 4) {
                moderatorNum--;
            }
            con.memberNum = 0;
            break;
        }
        notifyDataSetChanged();
    }

    /**
     * isChecked is the box's new state; the moderator, video and microphone listeners call it
     * under their own rules.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(CompoundButton cb, ContactsInfo data, int position, boolean isChecked);
    }
}

/*
 * Lists the participants of a phone conference, each row with a name, a number, a microphone
 * toggle and a call or hang-up button picked from the contact's state. The microphone button sends
 * a close or open control order and flips data.flag0. The call button sends a phone invitation
 * when dataStatus is not "2", adding the id to inviting and starting a spinner; otherwise it sends
 * an end order. A timer for each invitation posts to the handler after the delay, which drops the
 * id, redraws all rows and shows a no-response toast.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.base.BasicAdapter;

public class PhoneConferenceParticipantsAdapter extends BasicAdapter<ContactsInfo> {

    String callJoinPhone;
    String callJoinPwd;
    String conferenceId;

    public PhoneConferenceParticipantsAdapter(Context context, String conferenceId, String callJoinPhone,
                                              String callJoinPwd) {
        super(context);
        // conferenceId goes into every control order and invitation sent from this adapter.
        this.conferenceId = conferenceId;
        this.callJoinPhone = callJoinPhone;
        this.callJoinPwd = callJoinPwd;
    }

    @Override
    protected void bindData(View convertView, ContactsInfo phoneParticipantsTemp, int position) {
        TextView tv_name = (TextView) get(convertView, R.id.tv_name);
        tv_name.setText(phoneParticipantsTemp.dataName);
        TextView tv_number = (TextView) get(convertView, R.id.tv_number);
        tv_number.setText(phoneParticipantsTemp.mobileNum);
        final ContactsInfo data = phoneParticipantsTemp;
        ImageView iv_open = (ImageView) get(convertView, R.id.iv_open);
        iv_open.setOnClickListener(new OnOpenClick(position, data));
        // These fields are overwritten on every bind, so they hold the views of the row bound
        // last. The timeout handler below rebinds the rows instead of using them.
        ivHangup = (ImageView) get(convertView, R.id.iv_hangup);
        ivloading = (ImageView) get(convertView, R.id.iv_loading);
        ivHangup.setOnClickListener(new OnHangupClick(position, data, convertView));

        ImageView iv_state = (ImageView) get(convertView, R.id.iv_state);
        // Any nonzero user status marks the contact as "2", which the hang-up listener treats as
        // online and answers with an end order instead of an invite.
        if (data.getUserStatusInt() != 0) {
            data.dataStatus = "2";
        }
        int state = TaltezaUtil.showContactsIconOnMeeting(iv_state, phoneParticipantsTemp);
        // State 0 offers a call button. Any other state shows hang-up and hides the spinner.
        // A row invited and not yet answered keeps its spinner until the timeout.
        if (state == 0) {
            boolean waiting = inviting.contains(data.dataId);
            ivloading.setVisibility(waiting ? View.VISIBLE : View.GONE);
            ivHangup.setVisibility(waiting ? View.GONE : View.VISIBLE);
            ivHangup.setImageResource(R.drawable.ic_in_phone_conference_call_one);
            iv_state.setImageResource(R.drawable.ic_exroom_phone_state_offline);
        } else {
            // Once the contact is in a nonzero state the invitation is settled, so its id leaves
            // inviting and a later timeout only redraws and shows its toast.
            inviting.remove(data.dataId);
            ivloading.setVisibility(View.GONE);
            ivHangup.setVisibility(View.VISIBLE);
            ivHangup.setImageResource(R.drawable.ic_in_phone_conference_hangup_one);
            iv_state.setImageResource(R.drawable.ic_exroom_phone_state_busyness);
        }

        // flag0 true shows the mute icon; OnOpenClick flips it on each tap.
        if (data.flag0) {
            iv_open.setImageResource(R.drawable.ic_in_phone_conference_mute_one);
        } else {
            iv_open.setImageResource(R.drawable.ic_in_phone_conference_open_audio_one);
        }

    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_phone_conference_participants;
    }

    private ImageView ivHangup;
    private ImageView ivloading;
    // Ids of the rows invited by the hangup button and not yet answered
    private final Set<Long> inviting = new HashSet<Long>();

    class OnOpenClick implements View.OnClickListener {
        int position;
        ContactsInfo data;

        public OnOpenClick(int position, ContactsInfo data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Example: flag0 false makes isOpen true, so the close order is sent, the mute icon is
            // shown and flag0 becomes true; the next tap reverses each step.
            boolean isOpen = !data.flag0;
            String order;
            if (isOpen) {
                order = "e_meeting_control_mic_close";
            } else {
                order = "e_meeting_control_mic_open";
            }
            TaltezaUtil.sendControlOrder(getContext(), order, data.dataId + "", conferenceId, "system");

            ((ImageView) v).setImageResource(isOpen ? R.drawable.ic_in_phone_conference_mute_one
                    : R.drawable.ic_in_phone_conference_open_audio_one);
            data.flag0 = isOpen;
        }
    }

    class OnHangupClick implements View.OnClickListener {
        int position;
        ContactsInfo data;
        View converView;

        public OnHangupClick(int position, ContactsInfo data, View convertView) {
            this.position = position;
            this.data = data;
            this.converView = convertView;
        }

        @Override
        public void onClick(View v) {
            // bindData sets "2" for any contact with a nonzero user status, so only those get the
            // end order.
            int online = Integer.valueOf(data.dataStatus);
            if (online != 2) {
                DataMaintain.ContactsID id = new DataMaintain.ContactsID(data.dataId + "", "user", data.dataName,
                        "phone");

                TaltezaUtil.invitePhoneConference(getContext(), id, conferenceId, null, null);

                TaltezaUtil.showToast(
                        mctx,
                        String.format(mctx.getString(R.string.tx_already_send_invitation_to_someone), data.dataName));
                inviting.add(data.dataId);
                // Looks up views from the row captured at bind time rather than the shared fields,
                // so the spinner appears on the tapped row.
                converView.findViewById(R.id.iv_hangup).setVisibility(View.GONE);
                ImageView iv_loading = (ImageView) converView.findViewById(R.id.iv_loading);
                iv_loading.setVisibility(View.VISIBLE);

                // The recall drawable is cast to AnimationDrawable and started; a later rebind
                // hides this view once the id leaves inviting.
                iv_loading.setImageResource(R.drawable.in_phone_conference_recall);
                ((AnimationDrawable) iv_loading.getDrawable()).start();

                // report no response after 50 seconds
                final Timer rowTimer = new Timer();
                // The task runs on the timer thread, so it posts message 1 and then ends its own
                // timer. The handler rebinds the rows on its own thread. The delay is 50 * 1000 = 50000 ms.
                rowTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = data.dataId;
                        handler.sendMessage(m);
                        rowTimer.cancel();
                    }
                }, 50 * 1000);

            } else {
                TaltezaUtil.sendControlOrder(getContext(),
                        "e_meeting_control_ended", data.dataId + "", conferenceId,
                        "system");

                TaltezaUtil.showToast(mctx, String.format(
                        mctx.getString(R.string.tx_already_send_hangup_to_someone), data.dataName));
            }

        }
    }

    /**
     * Made with the no-argument constructor, so its messages run on the looper of the thread that
     * created the adapter, where notifyDataSetChanged can redraw the list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // msg.obj is the boxed dataId added by the click; if the contact answered first,
                // bindData already removed it and this removal does nothing, but the toast still
                // shows.
                inviting.remove(msg.obj);
                notifyDataSetChanged();
                TaltezaUtil.showToast(R.string.tx_Nopeople_response);
            }

        }

    };
}

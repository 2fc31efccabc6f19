/*
 * Binds each conference of today to a row showing its name, a moderator line, its start time, a
 * lock icon, a state icon and a section label, all set afresh on every bind.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.ViewHolder;

public class TodayAllConferenceListAdapter extends BasicAdapter<ConferenceInfo> {

    public TodayAllConferenceListAdapter(Context context, List<ConferenceInfo> data) {
        super(context, data);
    }

    @Override
    protected void bindData(View convertView, ConferenceInfo data, int position) {
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(data.dataName + "");

        TextView tv_compere = (TextView) ViewHolder.get(convertView, R.id.tv_compere);
        // The label reads compere for entries whose dataClfy is "meeting" and manager for all
        // others; an empty or null moderatorInfo puts the nothing string after the colon.
        String nameTemp = "meeting".equals(data.dataClfy) ? mctx.getString(R.string.tx_detail_compere)
                : mctx.getString(R.string.tx_detail_manager);
        tv_compere.setText(nameTemp + ": "
                + (TextUtils.isEmpty(data.moderatorInfo) ? getContext().getString(R.string.tx_nothing) : data.moderatorInfo)
        );

        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        // The start time is always formatted with the "yyyy-MM-dd HH:mm" pattern but is shown only
        // for "meeting" entries.
        tv_time.setText(DateUtil.transDate(data.startTime, "yyyy-MM-dd HH:mm") + "");
        if ("meeting".equals(data.dataClfy)) {
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        ImageView iv_encrypted = (ImageView) ViewHolder.get(convertView, R.id.iv_lock);
        // pwdFlag 0 hides the lock; any other value shows it.
        iv_encrypted.setVisibility(data.pwdFlag == 0 ? View.GONE : View.VISIBLE);
        ImageView iv_state = (ImageView) ViewHolder.get(convertView, R.id.iv_state);
        ViewGroup layout_item_conference_root = (ViewGroup) ViewHolder.get(convertView, R.id.layout_item_conference_root);
        // The state icon, the root layout and the name view go to the utility together so it can
        // style the whole row for the conference's state.
        TaltezaUtil.setConferenceOrMeetingState(this.mctx, data, iv_state, layout_item_conference_root, tv_name);

        TextView tv_section = (TextView) ViewHolder.get(convertView, R.id.tv_section);
        // confirmFlag 1 shows the meeting label, 2 the boardroom label, and any other value hides
        // it.
        switch (data.confirmFlag) {
            case 1:
                tv_section.setText(R.string.tx_meeting);
                tv_section.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_section.setText(R.string.tx_boardroom);
                tv_section.setVisibility(View.VISIBLE);
                break;
            default:
                tv_section.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_conference;
    }
}

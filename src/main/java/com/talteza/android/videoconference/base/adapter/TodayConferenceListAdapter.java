/*
 * Binds each conference to a short row of its name and start time, for a menu list.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.ViewHolder;

public class TodayConferenceListAdapter extends BasicAdapter<ConferenceInfo> {

    public TodayConferenceListAdapter(Context context, List<ConferenceInfo> data) {
        super(context, data);
    }

    @Override
    protected void bindData(View convertView, ConferenceInfo data, int position) {
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.name);
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.time);
        tv_name.setText(data.dataName + "");
        // Only hour and minute of startTime are shown, through the "HH:mm" pattern, so the date is
        // dropped.
        tv_time.setText(DateUtil.transDate(data.startTime, "HH:mm") + "");
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_main_menu_activity_conference;
    }
}

/*
 * Lists meeting recordings from a list supplied at construction. Each row shows the recording's
 * relateName, its creator after a fixed Chinese "recorder:" label, and startTimeStr as
 * already-formatted text.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.DataMaintain;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

public class ListMeetingRecordAdapter extends BasicAdapter<DataMaintain> {

    public ListMeetingRecordAdapter(Context context,
                                    List<DataMaintain> list) {
        super(context, list);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_list_meeting_record;
    }

    @Override
    protected void bindData(View view, DataMaintain item, int position) {
        TextView tv_name = ViewHolder.get(view , R.id.tv_name);
        TextView tv_recorder = ViewHolder.get(view , R.id.tv_recorder);
        TextView tv_time = ViewHolder.get(view , R.id.tv_time);

        tv_name.setText(item.relateName);
        // The label is a literal prefix, e.g. createUser "u01" shows as "录制人：u01".
        tv_recorder.setText("录制人："+ item.createUser);
        // The stored string is shown as given; no date formatting happens here.
        tv_time.setText(item.startTimeStr);
    }

}

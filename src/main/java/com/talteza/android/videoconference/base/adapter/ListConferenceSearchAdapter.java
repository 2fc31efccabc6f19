/*
 * Fills each conference search result row with the conference name alone; the constructor takes no
 * list, so items are added after construction.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

/**
 * 描述：会议的查询界面
 */
public class ListConferenceSearchAdapter extends BasicAdapter<ConferenceInfo> {

	public ListConferenceSearchAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ConferenceInfo cInfo, int position) {
		TextView tvName = ViewHolder.get(v, R.id.tv_name);
		// dataName is passed without "" concatenation, so a null value is not turned into the text
		// "null".
		tvName.setText(cInfo.dataName);
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_conference_search;
	}

}

/*
 * Fills each past-conference row from a ConferenceInfo with its name, moderator, start time, a
 * lock icon and an attendance label. The state icon, root layout and name view are passed to
 * TaltezaUtil.setConferenceOrMeetingState for state styling. The list is supplied at construction.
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
import talteza.android.library.utils.StringUtil;
import talteza.android.library.utils.ViewHolder;

/**
 * 描述：历史会议列表适配器
 */
public class ConferenceHistoryListAdapter extends BasicAdapter<ConferenceInfo> {

	public ConferenceHistoryListAdapter(Context context, List<ConferenceInfo> datas) {
		super(context, datas);
	}

	@Override
	protected void bindData(View v, ConferenceInfo entity, int position) {
		TextView tvName = ViewHolder.get(v, R.id.tv_name);
		tvName.setText(""+entity.dataName);
		TextView tvCompere = ViewHolder.get(v, R.id.tv_compere);
		// Shows the label, then ": ", then the moderator, or the "nothing" string resource when
		// moderatorDesc is null or empty.
		tvCompere.setText(mctx.getString(R.string.tx_detail_compere)+": " + (TextUtils.isEmpty(entity.moderatorDesc)?getContext().getString(R.string.tx_nothing):entity.moderatorDesc));
		TextView tvTime = ViewHolder.get(v, R.id.tv_time);
		tvTime.setText("" + StringUtil.getNotNullStr(entity.startTimeStr));
		ImageView ivLock = ViewHolder.get(v, R.id.iv_lock);
		// Any nonzero pwdFlag shows the lock; 0 hides it.
		ivLock.setVisibility(entity.pwdFlag != 0?View.VISIBLE:View.GONE);

		ImageView ivConfState = ViewHolder.get(v, R.id.iv_state);
		ViewGroup relConference = ViewHolder.get(v, R.id.layout_item_conference_root);
		TaltezaUtil.setConferenceOrMeetingState(mctx, entity, ivConfState, relConference,tvName);
		
		TextView tvSection = ViewHolder.get(v, R.id.tv_section);
		// Only values 1 and 2 show the label; 0 or any other value hides it, so a recycled row
		// does not keep an old label.
		switch (entity.confirmFlag) {
		//（是否参会： 0-默认；1-否，2-是）
		case 1:
			tvSection.setText(R.string.tx_not_participating);
			tvSection.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvSection.setText(R.string.tx_have_participating);
			tvSection.setVisibility(View.VISIBLE);
			break;
		default:
			tvSection.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_conference_history;
	}
	
}

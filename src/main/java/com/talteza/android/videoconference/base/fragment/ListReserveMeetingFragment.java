/*
 * Lists the user's scheduled conferences from the meeting_schedule_my search, shown with
 * TodayAllConferenceListAdapter on a gray background with pull-to-refresh off. A tapped row opens
 * DetailConferenceActivity, and each reply replaces the list.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.adapter.TodayAllConferenceListAdapter;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.JsonUtil;

public class ListReserveMeetingFragment extends BaseRefreshListFragment {

	/**
	 * Created by the constructor before setAdapter passes it to the adapter; onRequestSuccess
	 * clears and refills it.
	 */
	private ArrayList<ConferenceInfo> datas;
	
	public ListReserveMeetingFragment() {
		datas = new ArrayList<ConferenceInfo>();
	
	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return new TodayAllConferenceListAdapter(getActivity(), datas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ConferenceInfo bean = (ConferenceInfo) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), DetailConferenceActivity.class);
		// The detail screen receives the videoId under entityId along with the entity.
		intent.putExtra("entityId", bean.videoId);
		putEntity(intent, bean);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL,
				"search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "meeting_schedule_my");
		this.sendRequest(param);
	}
	
	@Override
	public void process() {
		super.process();
		setFragmentBackgroundColor(getResources().getColor(R.color.talteza_bg_gray));
		// Pull-to-refresh is turned off after the base setup has run.
		setPullRefreshDisable();
	}

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		// Server order is kept as is. A null result keeps the previous list; a null or empty
		// result makes the method return false.
		List<ConferenceInfo> list = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
		if (list != null) {
			datas.clear();
		}
		if (list != null && !list.isEmpty()) {
			datas.clear();
			datas.addAll(list);
		}
		// The adapter is notified and the spinner stopped whatever the reply held; an empty reply
		// leaves an empty list.
		adapter.notifyDataSetChanged();
		refreshLayout.stopRefreshProgress();
		return list == null || list.isEmpty() ? false : true;
	}

	@Override
	protected boolean callRefreshAfterOnCreate() {
		// Returns true, as the history and record lists do.
		return true;
	};
}

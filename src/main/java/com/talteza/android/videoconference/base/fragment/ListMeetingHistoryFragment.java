/*
 * Lists the current user's past conferences from the meeting_history_my search, on a gray
 * background with pull-to-refresh turned off, and opens DetailConferenceActivity for a tapped row.
 * Replies are split by whether an entry has a join start time, and those without one are listed
 * first.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.adapter.ConferenceHistoryListAdapter;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.JsonUtil;

public class ListMeetingHistoryFragment extends BaseRefreshListFragment {

	private ArrayList<ConferenceInfo> datas;
	
	/**
	 * The list exists from construction, so setAdapter can hand it to the adapter.
	 */
	public ListMeetingHistoryFragment() {
		datas = new ArrayList<ConferenceInfo>();
	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return new ConferenceHistoryListAdapter(getActivity(), datas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ConferenceInfo bean = (ConferenceInfo) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), DetailConferenceActivity.class);
		// The detail screen gets the videoId as entityId plus the entity itself.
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
		param.addParam("bizType", "meeting_history_my");
		this.sendRequest(param);
	}
	
	@Override
	public void process() {
		// The base setup runs first, then the background and refresh settings are applied.
		super.process();
		setFragmentBackgroundColor(getResources().getColor(R.color.talteza_bg_gray));
		setPullRefreshDisable();
	}

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		List<ConferenceInfo> list = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
		// A null result keeps the old list; a null or empty result makes the method return false.
		if (list != null) {
			datas.clear();
		}
		if (list != null && !list.isEmpty()) {
			datas.clear();
			/**
			 * 按照是否加入会议区分
			 */
			List<ConferenceInfo> tempList1 = new ArrayList<ConferenceInfo>();
			List<ConferenceInfo> tempList2 = new ArrayList<ConferenceInfo>();
			
			boolean hasAdd1 = false;
			boolean hasAdd2 = false;
			// Entries with an empty joinStartTimeStr go first; the first of them gets confirmFlag
			// 1, the first with a join time gets 2, and the rest keep their parsed value. For [A
			// joined, B not, C joined] the order is B(1), A(2), C.
			for (int i = 0; i < list.size(); i++) {
				ConferenceInfo c = list.get(i);
				if (TextUtils.isEmpty(c.joinStartTimeStr)){
					if(!hasAdd1 ){
						hasAdd1 = true;
						c.confirmFlag = 1;
					}
					tempList1.add(c);
					
				}else {
					if(!hasAdd2 ){
						hasAdd2 = true;
						c.confirmFlag = 2;
					}
					tempList2.add(c);
					
				}
			}
			
			datas.addAll(tempList1);
			datas.addAll(tempList2);
		}
		// The adapter is notified even when the list was left unchanged, and the refresh spinner
		// stops in every case.
		adapter.notifyDataSetChanged();
		refreshLayout.stopRefreshProgress();
		return list == null || list.isEmpty() ? false : true;
	}

	@Override
	protected boolean callRefreshAfterOnCreate() {
		return true;
	};
}

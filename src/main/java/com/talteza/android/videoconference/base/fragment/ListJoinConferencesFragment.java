/*
 * Lists conferences fetched with the meeting_today_all search, reloading each time the fragment
 * resumes, and opens DetailConferenceActivity for a tapped row. Replies are regrouped so meeting
 * entries come before all others, with the first entry of each group marked through confirmFlag.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talteza.android.videoconference.base.MyApplication;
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

public class ListJoinConferencesFragment extends BaseRefreshListFragment {

	/**
	 * Handed to the adapter at creation; onRequestSuccess clears and refills it before notifying
	 * the adapter.
	 */
	private ArrayList<ConferenceInfo> datas = new ArrayList<ConferenceInfo>();

	@Override
	public void initView(View root) {
		super.initView(root);
		setLoadingShowOneTimeOnSuccess();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pull-to-refresh is turned off, so this call on each resume is how the list reloads.
		setPullRefreshDisable();
		refreshLayout.startRefresh();
	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return new TodayAllConferenceListAdapter(getActivity(), datas);
	}

	@Override
	public void onRefresh() {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL,
				"search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "meeting_today_all");
		this.sendRequest(param);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ConferenceInfo bean = (ConferenceInfo) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),
				DetailConferenceActivity.class);
		// The detail screen gets the videoId under entityId alongside the entity.
		intent.putExtra("entityId", bean.videoId);
		putEntity(intent, bean);
		startActivity(intent);
	}

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		List<ConferenceInfo> list = JsonUtil.getList(result.jsonResult,
				"resultList", ConferenceInfo.class);
		// A null result leaves the previous data on screen; a null or empty result makes the
		// method return false.
		if (list != null) {
			datas.clear();
		}
		if (list != null && !list.isEmpty()) {
			datas.clear();
			/**
			 * 会议和培训的confirmFlag要分开
			 */
			List<ConferenceInfo> tempList1 = new ArrayList<ConferenceInfo>();
			List<ConferenceInfo> tempList2 = new ArrayList<ConferenceInfo>();

			boolean hasAdd1 = false;
			boolean hasAdd2 = false;
			// Splits by dataClfy, keeping server order within each group; only the first meeting
			// gets confirmFlag 1 and only the first other entry gets 2, and the rest keep their
			// parsed value. For [A training, B meeting, C meeting, D training] the result is B(1),
			// C, A(2), D.
			for (int i = 0; i < list.size(); i++) {
				ConferenceInfo c = list.get(i);

				if (!TextUtils.isEmpty(c.dataClfy)
						&& "meeting".equals(c.dataClfy)) {
					if (!hasAdd1) {
						hasAdd1 = true;
						c.confirmFlag = 1;
					}
					tempList1.add(c);

				} else {
					if (!hasAdd2) {
						hasAdd2 = true;
						c.confirmFlag = 2;
					}
					tempList2.add(c);

				}
			}
			datas.addAll(tempList1);
			datas.addAll(tempList2);
		}
		adapter.notifyDataSetChanged();
		stopRefreshProgress();
		return list == null || list.isEmpty() ? false : true;
	}

	@Override
	protected boolean callRefreshAfterOnCreate() {
		return false;
	};
}

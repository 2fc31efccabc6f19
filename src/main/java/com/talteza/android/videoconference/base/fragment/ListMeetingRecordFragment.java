/*
 * Lists recorded meeting replays from the replay_data search on a gray background with
 * pull-to-refresh off, and opens a tapped record in the browser. Each reply replaces the list in
 * server order.
 */
package com.talteza.android.videoconference.base.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.adapter.ListMeetingRecordAdapter;
import com.talteza.android.videoconference.base.entity.DataMaintain;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.JsonUtil;

public class ListMeetingRecordFragment extends BaseRefreshListFragment {

	/**
	 * Created in the constructor so setAdapter can pass it to ListMeetingRecordAdapter;
	 * onRequestSuccess refills it.
	 */
	private ArrayList<DataMaintain> datas;
	
	
	
	public ListMeetingRecordFragment() {
		datas = new ArrayList<DataMaintain>();
	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return new ListMeetingRecordAdapter(getActivity(), datas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataMaintain dm = (DataMaintain) parent.getItemAtPosition(position);
		// playUrl wins; downUrl is used only when playUrl is null or empty, so a record with both
		// opens its playUrl.
		String url = TextUtils.isEmpty(dm.playUrl) ? dm.downUrl:dm.playUrl;
		IntentUtil.redirectWithBrowser(getActivity(), url);
	}

	@Override
	public void onRefresh() {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL,
				"search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "replay_data");
		// Unlike the conference lists, this call passes true as a second argument to the base
		// sendRequest.
		this.sendRequest(param,true);
	}
	
	@Override
	public void process() {
		// super.process runs before the background and refresh settings are applied.
		super.process();
		setFragmentBackgroundColor(getResources().getColor(R.color.talteza_bg_gray));
		setPullRefreshDisable();
	}

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		List<DataMaintain> list = JsonUtil.getList(result.jsonResult, "resultList", DataMaintain.class);
		// A null result leaves the previous records displayed; a null or empty result makes the
		// method return false.
		if (list != null) {
			datas.clear();
		}
		if (list != null && !list.isEmpty()) {
			datas.clear();
			datas.addAll(list);
		}
		// The adapter is notified and the spinner stopped on every reply, including an empty one,
		// which leaves the list cleared.
		adapter.notifyDataSetChanged();
		refreshLayout.stopRefreshProgress();
		return list == null || list.isEmpty() ? false : true;
	}

	@Override
	protected boolean callRefreshAfterOnCreate() {
		return true;
	};
	
	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_general;
	}
}

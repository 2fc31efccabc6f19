/*
 * Shows the department tree as a list with an A–Z side bar, built from two chained searches: one
 * for departments (bizType dept_main) and, if any come back, one for up to 300 users. The users
 * and departments are merged and passed with the static rootList to TaltezaUtil.buildTree, and
 * rootList is then displayed. The buildingData flag blocks a new refresh while a chain is running,
 * and it is cleared at each point where the chain ends. Tapping a department that has children
 * opens the child list screen for that node.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.ListDepartmentChildActivity;
import com.talteza.android.videoconference.base.adapter.ListDepartmentAdapter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/***
 * 部门列表
 *
 */
public class ListDepartmentRootFragment extends BaseVidyoFragment {
	private ListView lv;
	private ListDepartmentAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private AZSortSideBar sideBar;// 右边字母导航栏
	/**
	 * Static, so one list is shared by every instance of this fragment and kept for as long as the
	 * class stays loaded.
	 */
	static List<ContactsInfo> rootList = new ArrayList<ContactsInfo>();
	/**
	 * True from the department request until the chain ends; set and read only in the refresh
	 * listener and its callbacks.
	 */
	boolean buildingData;

	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_department;
	}

	@Override
	public void initView(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1,
				R.color.swipe_refresh_2, R.color.swipe_refresh_3,
				R.color.swipe_refresh_4);

		lv = (ListView) view.findViewById(R.id.lv);
		adapter = new ListDepartmentAdapter(getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);

		sideBar = (AZSortSideBar) view.findViewById(R.id.az_bar);
		sideBar.bindListView(lv);
		sideBar.setTextView((TextView) view.findViewById(R.id.az_bar_dialog));
	}

	@Override
	public void process() {
		refreshLayout.startRefresh();
	}

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			ContactsInfo info = (ContactsInfo) parent
					.getItemAtPosition(position);
			if (info == null) {
				return;
			}
			// Only nodes with children open a screen. No parent_name extra is passed, so the child
			// screen's title is the department name alone.
			if (!info.hasChild()) {
				return;
			}
			Intent itt = new Intent(getActivity(), ListDepartmentChildActivity.class);
			itt.putExtra("info", info);
			startActivity(itt);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 查询服务器的部门数据
			if (buildingData) {// 防止重复调用服务器
				return;
			}

			// Set before sending, so a second pull during the request returns at the check above.
			buildingData = true;
			ServerInfo pool = MyApplication.serverInfo();
			PostParam param = new PostParam(pool.serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			param.addParam("bizType", "dept_main");

			HttpRequestUtil.sendRequest(getActivity(),
					0, param,
					new TaltezaResultHandler() {

						@Override
						public void handleResultByTalteza(HttpResult result) {
							List<ContactsInfo>  depts = JsonUtil.getList(
									result.jsonResult, "resultList",
									ContactsInfo.class);

							// No departments ends the chain here: the flag is cleared and rootList
							// is left as it was.
							if (depts == null || depts.isEmpty()) {
								buildingData = false;
								refreshLayout.stopRefreshProgress();
								return;
							}
							// The user search runs only after departments arrive, and its callback
							// is what clears buildingData.
							getContactsList(depts);
						}
					});
		}
	};

	public void getContactsList(final List<ContactsInfo> deptList) {
		ServerInfo pool = MyApplication.serverInfo();
		PostParam param = new PostParam(pool.serverHttpURL, "search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "user_main_all");
		param.addParam("limit", 300);

		HttpRequestUtil.sendRequest(getActivity(),
				0, param,
				new TaltezaResultHandler() {

					@Override
					public void handleResultByTalteza(HttpResult result) {
						List<ContactsInfo> contacts = JsonUtil.getList(
								result.jsonResult, "resultList",
								ContactsInfo.class);
						// On an empty user result the tree is not rebuilt, but the flag and
						// indicator are still reset below.
						if (contacts != null && !contacts.isEmpty()) {
							// Departments are appended after the users, so buildTree receives both
							// kinds of node in one list.
							contacts.addAll(deptList);
							TaltezaUtil
									.buildTree(rootList,
											contacts);
							adapter.refreshDataAndNotifyDataSetChanged(rootList);
							sideBar.setVisibility(View.VISIBLE);
						}
						buildingData = false;
						refreshLayout.stopRefreshProgress();
					}
				});
	}

	/**
	 * Starts the same refresh that process() runs on start; it returns early while buildingData is
	 * set.
	 */
	public void refresh() {
		refreshLayout.startRefresh();
	}
}

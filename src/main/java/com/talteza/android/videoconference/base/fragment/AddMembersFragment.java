/*
 * Shows the full contact list so the user can pick people to add to an existing group; the group
 * entity and its current member ids come from the launching intent. process() starts a search.htm
 * load, and contacts who are already members are dropped before the adapter shows the list.
 * Selections live in two maps keyed by contact dataId, one for contacts and one for the chips in
 * the header. Row clicks, adapter check boxes and the chips' X buttons all go through
 * addChoiceView and removeChoiceView. The add button posts the chosen contacts as one group_member
 * create record, and success finishes the activity with RESULT_OK.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.adapter.CreateGroupListContactsMultipleChoiceAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.ContactChoiceItemViewHorizontal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class AddMembersFragment extends BaseVidyoFragment {

	private ListView lv;
	private AZSortSideBar sideBar;
	private View hintView;
	private LinearLayout headerView;
	private View bottomOperate;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * choiceItems holds the selected contacts that addMembers sends and choiceViews the matching
	 * header chip for each, so both maps must change together.
	 */
	private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();
	private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();

	private CreateGroupListContactsMultipleChoiceAdapter adapter;

	private ContactsInfo groupInfo;
	private long[] memberIds;

	@Override
	public void initView(View view) {
		groupInfo = (ContactsInfo) getEntityFromIntent();
		// getLongArrayExtra gives null when the intent has no memberIds extra, which the filter
		// below treats as zero members.
		memberIds = getActivity().getIntent().getLongArrayExtra("memberIds");

		bottomOperate = view.findViewById(R.id.layout_bottom_operate);
		ViewUtil.setOnClickListener(view, R.id.btn_create, onBottomOperateListener);
		// The create-group layout is reused, with its create button relabelled as add.
		ViewUtil.setText(view, R.id.btn_create, getString(R.string.tx_add));

		lv = (ListView) view.findViewById(R.id.lv);
		initHeaderView();
		adapter = new CreateGroupListContactsMultipleChoiceAdapter(getActivity());
		adapter.setOnItemCheckedListener(onItemChekedListener);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);

		sideBar = (AZSortSideBar) view.findViewById(R.id.az_bar);
		sideBar.bindListView(lv);
		sideBar.setTextView((TextView) view.findViewById(R.id.az_bar_dialog));
		// The side bar stays hidden until a non-empty contact list arrives.
		sideBar.setVisibility(View.GONE);
	}

	@Override
	public void process() {
		// The first load calls the refresh listener directly, so it runs the same request as a
		// refresh.
		refreshListener.onRefresh();
	}

	private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_create:
				addMembers();
				break;

			default:
				break;
			}
		}
	};

	private void addMembers() {
		PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());

		List<DataMaintain> listDataMaintain = new ArrayList<DataMaintain>();
		DataMaintain dataMaintain = new DataMaintain();
		dataMaintain.dataModel = "group_member";
		dataMaintain.opType = "create";
		// The record targets the group by its dataId and takes the members from choiceItems; in
		// the shown code the add bar is made visible only by addChoiceView.
		dataMaintain.dataId = "" + groupInfo.dataId;
		dataMaintain.setGroupMember(choiceItems);
		listDataMaintain.add(dataMaintain);
		param.addParam("dataList", JSONArray.toJSONString(listDataMaintain));
		HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler(){
			@Override
			public void handleResultByTalteza(HttpResult result) {

				result.stopLoading();
				if(!TextUtils.isEmpty(result.jsonResult)){
					String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if(!TextUtils.isEmpty(returnMsg)){
						TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);

						String success = JsonUtil.getValueWithKey(returnMsg, "success");
						// Only a returnMsg whose success key is true closes the screen with
						// RESULT_OK; otherwise the user sees just the message toast.
						if ("true".equals(success)) {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					}
				}
			}
		}, true);
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			// Asks for all users, capped at 300 results.
			param.addParam("bizType", "user_main_all");
			param.addParam("limit", 300);

			HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler(){

				@Override
				public void handleResultByTalteza(HttpResult result) {

					List<ContactsInfo> infoList = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
					if (infoList != null && !infoList.isEmpty()) {
						if (headerView.getChildCount() > 0) {
							headerView.removeViewsInLayout(0, headerView.getChildCount() - 1);
						}
						// A non-empty result resets the selection bar state: the add bar is hidden
						// and the hint and side bar are shown; an empty or missing list leaves the
						// screen unchanged.
						bottomOperate.setVisibility(View.GONE);
						hintView.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);

						// drop contacts that are already members of the group
						int size = memberIds == null ? 0 : memberIds.length;
						// For each member id, the first contact with that dataId is removed and
						// the inner loop stops at once, because removal shifts later items;
						// infoSize is read again on each pass. Example: members {5, 9} over ids
						// [3, 5, 7, 9] leave [3, 7].
						for (int i = 0; i < size; i++) {
							int infoSize = infoList.size();
							for (int j = 0; j < infoSize; j++) {
								if (infoList.get(j).dataId == memberIds[i]) {
									infoList.remove(j);
									break;
								}
							}
						}

						adapter.refreshDataAndNotifyDataSetChanged(infoList);
					}
					// Loading stops after every result, including an empty one.
					result.stopLoading();
				}
			});
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContactsInfo info = (ContactsInfo) parent.getItemAtPosition(position);

			// A row click toggles on the entity's own isChecked flag and updates both the chip
			// maps and the adapter's checked state.
			if (!info.isChecked) {
				addChoiceView(info);
				adapter.changeCheckedField(info, true);
			} else {
				removeChoiceView(info);
				adapter.changeCheckedField(info, false);
			}
		}
	};

	private void initHeaderView() {
		// Views are looked up from rootView rather than the view passed to initView, so rootView
		// must already be set when initView runs.
		headerView = (LinearLayout) rootView.findViewById(R.id.layout_header);
		hintView = (TextView) rootView.findViewById(R.id.tv_hint);
		((TextView) hintView).setText(getString(R.string.tx_create_group_choice_contacts));
	}

	// 添加一个选择展示View
	private void addChoiceView(ContactsInfo info) {
		// Selecting hides the hint and shows the add bar, then attaches a chip whose X button
		// routes back through xClickListener.
		choiceItems.put(info.dataId, info);
		hintView.setVisibility(View.GONE);
		bottomOperate.setVisibility(View.VISIBLE);
		ContactChoiceItemViewHorizontal choiceItem = new ContactChoiceItemViewHorizontal(getActivity(), info);
		choiceItem.setOnXClicklistener(xClickListener);
		headerView.addView(choiceItem);
		choiceViews.put(info.dataId, choiceItem);
	}

	// 删除一个选择展示View
	private void removeChoiceView(ContactsInfo info) {
		// The stored chip view is removed from the header before both map entries go; when nothing
		// is left selected, the hint comes back and the add bar is hidden.
		headerView.removeView(choiceViews.get(info.dataId));
		choiceItems.remove(info.dataId);
		choiceViews.remove(info.dataId);
		if (choiceItems.size() == 0 || choiceItems.isEmpty()) {
			hintView.setVisibility(View.VISIBLE);
			bottomOperate.setVisibility(View.GONE);
		}
	}

	private CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener onItemChekedListener = new CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener() {

		@Override
		public void onItemChecked(CompoundButton buttonView, ContactsInfo entity, int position, boolean isChecked) {

			// Check-box changes reported by the adapter only update the chips and maps; unlike the
			// row-click and X paths, the adapter's checked state is not touched here.
			if (isChecked) {
				addChoiceView(entity);
			} else {
				removeChoiceView(entity);
			}
		}
	};

	private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

		@Override
		public void onClick(ContactsInfo info) {
			// Removing a chip with its X also unchecks the contact in the adapter so the list row
			// matches.
			removeChoiceView(info);
			adapter.changeCheckedField(info, false);
		}
	};

	@Override
	public int setLayoutId() {
		return R.layout.fragment_create_group;
	}
}

/*
 * Lets the user pick contacts from a server-loaded, A–Z indexed list and create a group from them
 * under a name typed into a dialog. Picks are tracked in two maps keyed by contact dataId:
 * choiceItems holds the contacts sent to the server, and choiceViews holds the horizontal chips
 * added to headerView. A selection can toggle from a row click, from the adapter's checkbox
 * callback or from a chip's X. Each path goes through addChoiceView and removeChoiceView, which
 * keep the maps, chips, hint and bottom bar in step. process() loads the list, the create button
 * opens the name dialog, and the dialog's confirm button posts the group.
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
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.adapter.CreateGroupListContactsMultipleChoiceAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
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

public class CreateGroupFragment extends BaseVidyoFragment {

	private ListView lv;
	private CreateGroupListContactsMultipleChoiceAdapter adapter;
	private AZSortSideBar sideBar;
	private SwipeRefreshLayout refreshLayout;

	private TaltezaMessageDialog editGroupNameDialog;

	private LinearLayout headerView;
	private View hintView;
	private View bottomOperate;

	/**
	 * Chosen contacts by dataId. This map becomes the group member list in createGroup.
	 */
	private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();

	/**
	 * Header chip for each chosen dataId, kept in step with choiceItems so that removal can find
	 * the view to detach.
	 */
	private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();

	@Override
	public int setLayoutId() {
		return R.layout.fragment_create_group;
	}

	@Override
	public void initView(View rootView) {

		bottomOperate = rootView.findViewById(R.id.layout_bottom_operate);

		ViewUtil.setOnClickListener(rootView, R.id.btn_create, onBottomOperateListener);

		lv = (ListView) rootView.findViewById(R.id.lv);

		initHeaderView();

		adapter = new CreateGroupListContactsMultipleChoiceAdapter(getActivity());
		adapter.setOnItemCheckedListener(onItemChekedListener);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(listener);

		sideBar = (AZSortSideBar) rootView.findViewById(R.id.az_bar);
		sideBar.bindListView(lv);
		sideBar.setTextView((TextView) rootView.findViewById(R.id.az_bar_dialog));
		// The side bar stays hidden until a non-empty contact list arrives.
		sideBar.setVisibility(View.GONE);

		editGroupNameDialog = new TaltezaMessageDialog(getActivity());
		editGroupNameDialog.setEditContentView(getString(R.string.tx_create_group_name));
		editGroupNameDialog.setTitle(getString(R.string.tx_create_group_set_name));
		// Confirm calls createGroup. The dialog is dismissed there only when the server reports
		// success, so after a failure it stays open with the typed name.
		editGroupNameDialog.setBottomBtn(getString(R.string.tx_cancel), getString(R.string.tx_enter), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
	}

	private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_create) {
				editGroupNameDialog.showAtScreenCenter();
			}

		}
	};

	@Override
	public void process() {

		// Loads the contact list by calling the refresh listener directly.
		refreshListener.onRefresh();

	}

	private void createGroup() {

		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		ArrayList<DataMaintain> list = new ArrayList<DataMaintain>();
		// One create record for group_main, named from the dialog's edit text, with the chosen
		// contacts as members.
		DataMaintain dataMaintain = new DataMaintain();
		dataMaintain.dataModel = "group_main";
		dataMaintain.opType = "create";
		dataMaintain.dataName = editGroupNameDialog.getEditContentText();
		dataMaintain.setGroupMember(choiceItems);
		list.add(dataMaintain);
		// The single record is serialized as a one-element JSON array under dataList.
		param.addParam("dataList", JSONArray.toJSONString(list));
		HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				result.stopLoading();
				if (TextUtils.isEmpty(result.jsonResult))
					return;
				// returnMsg is itself JSON: it is shown as a toast and then parsed for its success
				// field. Only the exact string true closes the screen with RESULT_OK.
				String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
				if (TextUtils.isEmpty(returnMsg))
					return;
				TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
				String success = JsonUtil.getValueWithKey(returnMsg, "success");
				if ("true".equals(success)) {
					editGroupNameDialog.dismiss();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}

		}, true);

	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			ServerInfo serverInfo = MyApplication.serverInfo();
			PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			param.addParam("bizType", "user_main_all");
			// Asks for at most 300 users in one request.
			param.addParam("limit", 300);
			HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

				@Override
				public void handleResultByTalteza(HttpResult result) {
					List<ContactsInfo> list = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
					// On an empty or failed result the current list, chips and bars stay as they
					// are. The loading dialog is stopped in both cases.
					if (list != null && !list.isEmpty()) {
						if (headerView.getChildCount() > 0) {
							// removeViewsInLayout(0, count - 1) detaches every child except the
							// last one.
							headerView.removeViewsInLayout(0, headerView.getChildCount() - 1);
						}
						// Resets the bar and hint to their no-selection look, and reveals the side
						// bar now that there is data to index.
						bottomOperate.setVisibility(View.GONE);

						hintView.setVisibility(View.VISIBLE);

						sideBar.setVisibility(View.VISIBLE);

						adapter.refreshDataAndNotifyDataSetChanged(list);
					}

					result.stopLoading();

				}

			});

		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			ContactsInfo itemInfo = (ContactsInfo) obj;
			// The row's isChecked decides the direction. The chip is added or removed first, then
			// the adapter's checked state is changed to match.
			if (!itemInfo.isChecked) {
				addChoiceView(itemInfo);
				adapter.changeCheckedField(itemInfo, true);
			} else {
				removeChoiceView(itemInfo);
				adapter.changeCheckedField(itemInfo, false);
			}
		}

	};

	private CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener onItemChekedListener = new CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener() {

		@Override
		public void onItemChecked(CompoundButton buttonView, ContactsInfo item, int position, boolean isChecked) {
			// The adapter reports checkbox changes here. Unlike the row click, this path does not
			// call changeCheckedField.
			if (isChecked) {
				addChoiceView(item);
			} else {
				removeChoiceView(item);
			}
		}

	};

	private void initHeaderView() {
		headerView = (LinearLayout) rootView.findViewById(R.id.layout_header);
		hintView = rootView.findViewById(R.id.tv_hint);
		((TextView) hintView).setText(getString(R.string.tx_create_group_choice_contacts));
	}

	private void addChoiceView(ContactsInfo itemInfo) {

		// Both maps are filled under the same dataId, so removeChoiceView can find the contact and
		// its chip together.
		choiceItems.put(itemInfo.dataId, itemInfo);

		hintView.setVisibility(View.GONE);

		bottomOperate.setVisibility(View.VISIBLE);

		ContactChoiceItemViewHorizontal itemView = new ContactChoiceItemViewHorizontal(getActivity(), itemInfo);
		itemView.setOnXClicklistener(xClickListener);
		headerView.addView(itemView);
		choiceViews.put(itemInfo.dataId, itemView);

	}

	private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

		@Override
		public void onClick(ContactsInfo item) {
			// The chip's X unchecks the contact in the same way as clicking a checked row.
			removeChoiceView(item);
			adapter.changeCheckedField(item, false);
		}
	};

	private void removeChoiceView(ContactsInfo itemInfo) {
		// The chip stored for this dataId is detached before the map entries are dropped, because
		// the lookup needs them.
		headerView.removeView(choiceViews.get(itemInfo.dataId));
		choiceItems.remove(itemInfo.dataId);
		choiceViews.remove(itemInfo.dataId);
		// When the last pick is removed, the hint returns and the create bar hides again.
		if (choiceItems.size() == 0 || choiceItems.isEmpty()) {
			hintView.setVisibility(View.VISIBLE);
			bottomOperate.setVisibility(View.GONE);

		}
	}

}

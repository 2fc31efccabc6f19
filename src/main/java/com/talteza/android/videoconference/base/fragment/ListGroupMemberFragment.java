/*
 * Shows the members of one group, received as the entity of the starting intent, and lets the user
 * act on them. initView wires the views and then calls refreshData. refreshData fetches the member
 * list, fills the adapter and copies the member ids into the host activity, or closes the screen
 * when the list comes back empty. A long press offers either removing a member or leaving the
 * group; this goes through deleteMember, which then refreshes the list or finishes the screen. The
 * three buttons send video or audio invitations to every member but the current user, or open a
 * chat for the group.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.activity.ListGroupMemberActiviy;
import com.talteza.android.videoconference.base.activity.UserInfoActivity;
import com.talteza.android.videoconference.base.adapter.ListGroupMemberAdapter;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.InvitHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 群组详情/群组成员列表
 */
public class ListGroupMemberFragment extends BaseVidyoFragment {

	/**
	 * Holds the member list last loaded by refreshData; invit reads its data to build the
	 * invitation list.
	 */
	private ListGroupMemberAdapter adapter;
	/**
	 * The group being shown, taken from the intent in initView; its dataId scopes every request
	 * and its initiatorFlag decides what a long press offers.
	 */
	public ContactsInfo groupInfo;
	public InvitHelper invitHelper;
	/**
	 * One menu reused for every long press; each press gives it new items and a new listener.
	 */
	private ListChoiceDialog longClickFunction;

	@Override
	public void initView(View root) {
		ViewUtil.setOnClickListener(root, R.id.layout_video_convoke,
				onClick);
		ViewUtil.setOnClickListener(root, R.id.layout_audio_convoke,
				onClick);
		ViewUtil.setOnClickListener(root, R.id.layout_send_msg,
				onClick);
		invitHelper = new InvitHelper(getActivity());
		// Must be set before refreshData below, which reads groupInfo.dataId.
		groupInfo = (ContactsInfo) getEntityFromIntent();

		ListView lv = (ListView) root.findViewById(R.id.lv);

		adapter = new ListGroupMemberAdapter(getActivity());
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongClickListener);

		longClickFunction = new ListChoiceDialog(getActivity());
		longClickFunction.checkMode = false;
		// Runs last so the adapter and groupInfo exist when the request and its reply use them.
		refreshData();
	}

	/**
	 * Posts a group_member search for this group with the session credentials, showing a loading
	 * dialog until the reply arrives.
	 */
	public void refreshData() {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL,
				"search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "group_member");
		param.addParam("dataId", "" + groupInfo.dataId);

		HttpRequestUtil.sendRequest(getActivity(), 0, param,
				new TaltezaLoadingDialog(getActivity()),
				new TaltezaResultHandler() {

					@Override
					public void handleResultByTalteza(HttpResult result) {
						result.stopLoading();
						List<ContactsInfo> list = JsonUtil.getList(
								result.jsonResult, "resultList",
								ContactsInfo.class);

						// A missing or empty resultList closes the host activity instead of
						// showing an empty screen.
						if (list != null && !list.isEmpty()) {
							adapter.refreshDataAndNotifyDataSetChanged(list);
							// The host must be a ListGroupMemberActiviy or this cast throws; its
							// memberIds is rebuilt to match the list, e.g. members with dataId 5,
							// 9 and 12 give {5, 9, 12}.
							ListGroupMemberActiviy activity = (ListGroupMemberActiviy) getActivity();
							int size = list.size();
							activity.memberIds = new long[size];
							for (int i = 0; i < size; i++) {
								ContactsInfo bean = list.get(i);
								activity.memberIds[i] = bean.dataId;
							}
						} else {
							getActivity().finish();
						}

					}
				});

	}

	/**
	 * Removes one member from the group on the server with no loading dialog; isSelf decides the
	 * outcome of success: finishing the screen when the user left, or reloading the list when
	 * someone else was removed.
	 */
	public void deleteMember(ContactsInfo contactsInfo, final boolean isSelf) {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL,
				"dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());

		List<DataMaintain> dataList = new ArrayList<DataMaintain>();
		DataMaintain dm = new DataMaintain();
		dm.dataModel = "group_member";
		dm.opType = "delete";
		dm.dataId = groupInfo.dataId + "";
		// The item list names the member to remove, e.g. dataId 42 gives [{"dataId":"42"}], while
		// dm.dataId names the group.
		String temp = "[{\"dataId\":\"" + contactsInfo.dataId + "\"}]";
		dm.dataItemList = temp;
		dataList.add(dm);

		param.addParam("dataList", JSONArray.toJSONString(dataList));

		HttpRequestUtil.sendRequest(getActivity(), 0, param, null,
				new TaltezaResultHandler() {

					@Override
					public void handleResultByTalteza(HttpResult result) {
						if (!TextUtils.isEmpty(result.jsonResult)) {
							String msg = JsonUtil.getValueWithKey(
									result.jsonResult, "returnMsg");
							// returnMsg is itself parsed as JSON: its text is shown as a toast,
							// then its success field is read.
							if (!TextUtils.isEmpty(msg)) {
								TaltezaUtil.showToastAccordingSystemLanguage(msg);
								String success = JsonUtil.getValueWithKey(msg,
										"success");
								// Only the exact string true counts; every other path, including a
								// missing returnMsg, falls through to the failure toast below, so
								// one reply can show two toasts.
								if ("true".equals(success)) {
									if (isSelf) {
										getActivity().finish();
									} else {
										refreshData();
									}
									return;
								}
							}
						}
						TaltezaUtil.showToast(getActivity(), "操作失败");
					}
				}, true);
	}

	/**
	 * 向除自己以外的群组成员发送邀请，type=video 为视频邀请，type=audio 为音频邀请
	 * 
	 * @param type
	 *            类型
	 */
	public void invit(String type) {
		// In room mode the feature is refused with a toast given 5000 as its duration, and nothing
		// is sent.
		CfgParams bean = MyApplication.getUserDetailInfo();
		if(bean != null && "room".equals(bean.bizMode)){
			TaltezaUtil.showToast(getActivity(),
					getString(R.string.tx_did_not_open_this_feature),
					5000);
			return;
		}
		List<ContactsInfo> list = adapter.getDatas();
		// With no members loaded nothing happens; with only the current user, matched by dataId,
		// invitHelper gets an empty list.
		if (list != null && !list.isEmpty()) {
			List<ContactsInfo> temp = new ArrayList<ContactsInfo>();
			int self = MyApplication.getUserID();
			for (ContactsInfo contactsInfo : list) {
				if (contactsInfo.dataId != self)
					temp.add(contactsInfo);

			}

			invitHelper.invit(type, temp);
		}
	}

	/**
	 * Tapping your own row opens UserInfoActivity without an entity; tapping anyone else opens
	 * DetailContactsActivity for that member. A null item is ignored.
	 */
	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactsInfo bean = (ContactsInfo) parent
					.getItemAtPosition(position);
			if (bean == null)
				return;

			if (bean.dataId == MyApplication.getUserID()) {
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
				return;
			}
			Intent intent = new Intent(getActivity(),
					DetailContactsActivity.class);
			putEntity(intent, bean);

			startActivity(intent);

		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final ContactsInfo contactsInfo = (ContactsInfo) parent
					.getItemAtPosition(position);
			// With initiatorFlag 1 only other members' rows offer a menu (remove member);
			// otherwise only the user's own row does (exit group). Each blocked case still returns
			// true, consuming the press.
			boolean isSelf = MyApplication.getUserID() == contactsInfo.dataId;
			if (!isSelf && groupInfo.initiatorFlag != 1)
				return true;
			if (isSelf && groupInfo.initiatorFlag == 1)
				return true;
			// The menu has one item, so position 0 is the only choice and it leads to
			// deleteMember.
			List<ChoiceItemInfo> list = new ArrayList<ChoiceItemInfo>();
			list.add(new ChoiceItemInfo(getString(isSelf ? R.string.tx_exit_group
					: R.string.tx_remove_member), "1"));

			longClickFunction.addListData(list);
			// The listener is replaced on each press and captures this row's contactsInfo and
			// isSelf.
			longClickFunction.setOnChoiseListener(new OnItemChoise() {

				@Override
				public void onChoised(ChoiceItemInfo info, int position) {
					switch (position) {
					case 0:
						deleteMember(contactsInfo, isSelf);
						break;

					default:
						break;
					}

				}
			});

			longClickFunction.showAtScreenCenter();
			return true;
		}
	};

	@Override
	public int setLayoutId() {
		return R.layout.fragment_list_group_member;
	}

	/**
	 * Dispatches the three buttons wired in initView; the chat is opened with the group as its
	 * entity.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_video_convoke) {
				invit("video");
			} else if (v.getId() == R.id.layout_audio_convoke) {
				invit("audio");
			} else if (v.getId() == R.id.layout_send_msg) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				putEntity(intent, groupInfo);
				startActivity(intent);
			}

		}
	};
}

/*
 * Runs the in-call screen of a phone conference: it reads the conference id, dial-in number and
 * password from the launching intent, shows them, and lists participants through
 * PhoneConferenceParticipantsAdapter. While the fragment is resumed, RefreshListTimer polls the
 * server for members and replaces the adapter data, carrying each member's mute flags across
 * refreshes. The toolbar buttons add people through a three-item choice dialog, mute or unmute
 * everyone, end the whole conference, or share the dial-in details. The dialog position picked in
 * onChoised becomes request code 5, 6 or 7, and onActivityResult uses that code to pick how the
 * returned contacts are invited.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.InputPhoneNumberActivity;
import com.talteza.android.videoconference.base.activity.SelectLocalContactActivity;
import com.talteza.android.videoconference.base.activity.SelectNetContactActivity;
import com.talteza.android.videoconference.base.adapter.PhoneConferenceParticipantsAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.RingUtil;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.dialog.ChoiceItemInfo;
import talteza.android.library.dialog.ListChoiceDialog;
import talteza.android.library.dialog.OnItemChoise;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.receiver.BaseSecondAlarmTimer;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

public class ConferencePhoneFragment extends BaseVidyoFragment implements View.OnClickListener, OnItemChoise {

	PhoneConferenceParticipantsAdapter adapter;

	ListView lv;
	String conferenceId;
	String callJoinPhone;
	String callJoinPwd;
	/**
	 * Member count from the previous poll. It starts at 0, so the first non-empty result already
	 * counts as growth and can ring.
	 */
	int participatorSize;
	ListChoiceDialog addModeChoiceDialog;
	/**
	 * State of the mute-all toggle: false means the next click mutes everyone, true means the next
	 * click unmutes everyone.
	 */
	boolean micControlFlag;
	RefreshListTimer refreshListTimer;
	TaltezaMessageDialog hintDialog;

	@Override
	public int setLayoutId() {
		return R.layout.fragment_phone_conference;
	}

	@Override
	public void initView(View rootView) {
		conferenceId = getActivity().getIntent().getStringExtra("conferenceId");
		callJoinPhone = getActivity().getIntent().getStringExtra("callJoinPhone");
		callJoinPwd = getActivity().getIntent().getStringExtra("callJoinPwd");
		// The password is written to the log only when it is empty; any non-empty value is masked
		// as ***.
		LogUtil.d("conferenceId->" + conferenceId + " callJoinPhone->" + callJoinPhone + " callJoinPwd->" + (TextUtils.isEmpty(callJoinPwd) ? callJoinPwd : "***"));
		TextView tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		// Appends to the text the layout already holds, and shows 空 when no dial-in number was
		// passed.
		tv_num.append(TextUtils.isEmpty(callJoinPhone) ? ("空") : callJoinPhone);
		TextView tv_pwd = (TextView) rootView.findViewById(R.id.tv_pwd);
		if (!TextUtils.isEmpty(callJoinPwd)) {
			tv_pwd.append(callJoinPwd);
		} else {
			tv_pwd.setVisibility(View.GONE);
		}

		ViewUtil.setOnClickListener(rootView, R.id.iv_add, this);
		ViewUtil.setOnClickListener(rootView, R.id.iv_open, this);
		ViewUtil.setOnClickListener(rootView, R.id.iv_hangup, this);
		ViewUtil.setOnClickListener(rootView, R.id.iv_share, this);
		lv = (ListView) rootView.findViewById(R.id.lv);
		adapter = new PhoneConferenceParticipantsAdapter(getActivity(), conferenceId, callJoinPhone, callJoinPwd);
		lv.setAdapter(adapter);

		refreshListTimer = new RefreshListTimer();
		addModeChoiceDialog = new ListChoiceDialog(getActivity());
		ArrayList<ChoiceItemInfo> choiceItems = new ArrayList<ChoiceItemInfo>();
		// Positions 0, 1 and 2 of these items map in onChoised to request codes 5, 6 and 7.
		choiceItems.add(new ChoiceItemInfo("联系人", "0"));
		choiceItems.add(new ChoiceItemInfo("手机通讯录", "1"));
		choiceItems.add(new ChoiceItemInfo("输入电话号码", "2"));

		addModeChoiceDialog.addListData(choiceItems);
		addModeChoiceDialog.setOnChoiseListener(this);
		addModeChoiceDialog.checkMode = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_add) {
			addModeChoiceDialog.showAtScreenCenter();
		} else if (v.getId() == R.id.iv_open) {
			// Worked trace from the initial false state: the first click sends
			// e_meeting_control_mic_close, shows the mute_all icon, sets every flag0 to true and
			// flips the flag to true. The second click sends mic_open, shows the open_audio_all
			// icon and sets flag0 back to false.
			TaltezaUtil.sendControlOrderToAll(getActivity(), micControlFlag ? "e_meeting_control_mic_open" : "e_meeting_control_mic_close", conferenceId, "system");
			((ImageView) v).setImageResource(micControlFlag ? R.drawable.ic_in_phone_conference_open_audio_all : R.drawable.ic_in_phone_conference_mute_all);
			// Updating flag0 locally lets the rows redraw at once, without waiting for the next
			// poll. The refresh timer then copies these flags onto the fresh data.
			for (ContactsInfo item : adapter.getDatas()) {
				item.flag0 = !micControlFlag;
			}
			micControlFlag = !micControlFlag;
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.iv_hangup) {
			// The confirmation dialog is built once and reused. Its confirm button ends the
			// conference for everyone, and the cancel label is passed as the second button.
			if (hintDialog == null) {
				hintDialog = new TaltezaMessageDialog(getActivity());
				hintDialog.setContentText(getString(R.string.tx_dialog_are_you_sure_hungupall_phone_conference));
				hintDialog.setBottomBtn(getString(R.string.tx_enter), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hungupAll();
					}
				}, getString(R.string.tx_cancel));
			}
			hintDialog.showAtScreenCenter();
		} else if (v.getId() == R.id.iv_share) {
			// The share text is built from the dial-in number and password, with the app name as
			// the site.
			ShareSDK.initSDK(getActivity());
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(getString(R.string.tx_meeting_invit));
			oks.setText(TaltezaUtil.getPhoneConferenceInvitText(getActivity(), callJoinPhone, callJoinPwd));
			oks.setSite(TaltezaUtil.getAppName(getActivity()));
			oks.show(getActivity());
		}
	}

	void hungupAll() {
		// Sends the end command to all participants, then closes the hosting activity.
		TaltezaUtil.sendControlOrderToAll(getActivity(), "e_meeting_control_ended", conferenceId, "system");// 发送结束命令
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling runs only while the fragment is resumed; onPause cancels it, so no requests are
		// sent while the screen is hidden.
		refreshListTimer.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		refreshListTimer.cancel();
	}

	@Override
	public void onChoised(ChoiceItemInfo itemInfo, int position) {
		if (position == 0) {
			startActivityForResult(new Intent(getActivity(), SelectNetContactActivity.class), 5);
		} else if (position == 1) {
			startActivityForResult(new Intent(getActivity(), SelectLocalContactActivity.class), 6);
		} else {
			startActivityForResult(new Intent(getActivity(), InputPhoneNumberActivity.class), 7);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Network contacts come back as ContactsInfo and are passed to the invite call unchanged.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

			@SuppressWarnings("unchecked")
			ArrayList<ContactsInfo> list = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
			TaltezaUtil.invitePhoneConference(getActivity(), conferenceId, list);

		} else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {

			@SuppressWarnings("unchecked")
			ArrayList<ContactsInfo> list = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
			// An empty pick from local contacts invites nobody.
			if (list == null || list.isEmpty())
				return;
			ArrayList<DataMaintain.ContactsID> ids = new ArrayList<DataMaintain.ContactsID>();
			for (ContactsInfo item : list) {
				// Each local contact becomes a phone guest, identified by its mobile number and
				// named after the contact.
				ids.add(new DataMaintain.ContactsID(item.mobileNum, "guest", item.dataName, "phone"));
			}
			TaltezaUtil.invitePhoneConference(getActivity(), ids, conferenceId);
		} else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			ArrayList<String> list = data.getStringArrayListExtra("chooseData");
			ArrayList<DataMaintain.ContactsID> ids = new ArrayList<DataMaintain.ContactsID>();
			for (String item : list) {
				// Typed numbers become phone guests with an empty display name.
				ids.add(new DataMaintain.ContactsID(item, "guest", "", "phone"));
			}
			TaltezaUtil.invitePhoneConference(getActivity(), ids, conferenceId);
		}

	}

	/**
	 * Heartbeat timer that fetches the conference's member list and rebuilds the adapter data,
	 * keeping the current user first.
	 */
	class RefreshListTimer extends BaseSecondAlarmTimer {

		@Override
		protected int setInterval() {
			// Period between heartbeats that is handed to BaseSecondAlarmTimer.
			return 2;
		}

		@Override
		public void onHeartbeat(Intent arg1) {

			// Queries search.htm with bizType meeting_member for this conferenceId, authenticated
			// by user id and session code; no loading dialog is shown.
			ServerInfo serverInfo = MyApplication.serverInfo();
			PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			param.addParam("bizType", "meeting_member");
			param.addParam("dataId", conferenceId);

			HttpRequestUtil.sendRequest(getActivity(), 0, param, null, new TaltezaResultHandler() {

				@Override
				public void handleResultByTalteza(HttpResult result) {
					List<ContactsInfo> list = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
					// A missing or empty member list leaves both the displayed list and
					// participatorSize untouched.
					if (list == null || list.isEmpty())
						return;
					ArrayList<ContactsInfo> newList = new ArrayList<ContactsInfo>();
					// Moves the entry whose dataId matches the current user to the front. Only the
					// first match is taken, and the loop breaks right after the removal so the
					// shifted indices are never read. Example: members [B, me, C] become [me, B,
					// C].
					for (int i = 0; i < list.size(); i++) {
						ContactsInfo item = list.get(i);
						if (item.dataId == MyApplication.getUserID()) {
							newList.add(item);
							list.remove(item);
							break;
						}
					}
					if (!list.isEmpty()) {
						newList.addAll(list);
					}
					int newSize = newList.size();
					// Rings only when the count grew since the last poll and the
					// ringOnSomeoneJoinMeeting preference is checked. Example: going from 3 to 4
					// members rings, and going from 4 to 3 does not.
					if (newSize > participatorSize && PreferenceUtil.getSimpleCheckValue("ringOnSomeoneJoinMeeting")) {
						RingUtil.getInstance(getActivity()).messageRing();
					}
					participatorSize = newSize;
					// 每次更新时保持静音状态
					for (ContactsInfo contacts : adapter.getDatas()) {
						for (ContactsInfo item : newList) {
							if (contacts.dataId == item.dataId) {
								item.flag0 = contacts.flag0;
								item.flag1 = contacts.flag1;
								break;
							}
						}
					}
					adapter.refreshDataAndNotifyDataSetChanged(newList);
				}
			});
		}

	}

}

/*
 * Shows one contact's details and offers email, phone calls, video and audio invitations, chat,
 * and a favorite mark the user can toggle. The contact comes from the intent's entity, or else
 * from a "userId" extra matched against a server search of up to 300 contacts. The screen is
 * filled only once a contact is known. initUI binds the action listeners and creates invitHelper,
 * so the click handler depends on it having run. Toggling the mark posts a create or delete to the
 * server and flips bindFlag in the reply handler, while isRequesting blocks overlapping toggles.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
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
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;

public class DetailContactsFragment extends BaseVidyoFragment {

	/**
	 * The contact on screen, set from the intent or from the search reply and read by every click
	 * handler once initUI has run.
	 */
	private ContactsInfo info;
	/**
	 * Id taken from the "userId" extra and compared as a string with each search result's dataId.
	 */
	private String userId;
	/**
	 * Created at the end of initUI, in the same pass that gives the call buttons their listeners,
	 * so it exists before either button can be clicked.
	 */
	public InvitHelper invitHelper;

	/**
	 * 初始化界面
	 */
	@Override
	public void initView(View view) {

		info = (ContactsInfo) getEntityFromIntent();

		// With an entity in the intent the screen fills at once; otherwise the contact has to be
		// looked up by id.
		if (info != null) {
			initUI();
		} else {
			userId = getActivity().getIntent().getStringExtra("userId");

			// Without an id there is nothing to look up, and the views keep their layout defaults.
			if (TextUtils.isEmpty(userId)) {
				return;
			}

			// When the screen is opened from a notification, this extra carries that
			// notification's id so it can be dismissed; -1 means none was passed.
			int notifyId = getActivity().getIntent().getIntExtra("notifyId", -1);
			NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			if (-1 != notifyId) {
				nm.cancel(notifyId);
			}

			// 如果为空，就去查询联系人列表
			ServerInfo serverInfo = MyApplication.serverInfo();
			PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID()); // 用户标识
			param.addParam("secode", MyApplication.getSessionCode()); // 会话标识
			param.addParam("bizType", "user_main_all"); // 搜索类型
			param.addParam("limit", 300); // 数量限制300人

			// The search keeps the first result whose dataId, as a string, equals userId; for
			// example "42" matches dataId 42. If nothing matches, initUI is never called and the
			// screen stays unfilled.
			HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

				@Override
				public void handleResultByTalteza(HttpResult result) {
					List<ContactsInfo> contactlist = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
					if (contactlist != null && !contactlist.isEmpty()) {
						for (ContactsInfo contactsInfo : contactlist) {
							if (userId.equals(String.valueOf(contactsInfo.dataId))) {
								info = contactsInfo;
								initUI();
								break;
							}
						}
					}

					// Called after the loop, so the loading dialog closes whether or not a match
					// was found.
					result.stopLoading();
				}
			});
		}

	}

	/**
	 * 初始化界面信息
	 */
	private void initUI() {

		// Each contact link (send email, call mobile, call phone) is made visible and clickable
		// only when its value is non-empty, so empty fields offer no action.
		TaltezaUtil.showContactsIcon((ImageView) rootView.findViewById(R.id.iv_icon), info);
		ViewUtil.setText(rootView, R.id.tv_name, info.dataName);
		ViewUtil.setText(rootView, R.id.tv_email, info.emailAddr);
		if (TextUtils.isEmpty(info.emailAddr) == false) {
			ViewUtil.visiable(rootView, R.id.tv_send_email);
			ViewUtil.setOnClickListener(rootView, R.id.tv_send_email, onBtnClickListener);
		}

		ViewUtil.setText(rootView, R.id.tv_cellphone, info.mobileNum);
		if (TextUtils.isEmpty(info.mobileNum) == false) {
			ViewUtil.visiable(rootView, R.id.tv_call_mobile);
			ViewUtil.setOnClickListener(rootView, R.id.tv_call_mobile, onBtnClickListener);
		}

		ViewUtil.setText(rootView, R.id.tv_telephone, info.contactInfo);
		if (TextUtils.isEmpty(info.contactInfo) == false) {
			ViewUtil.visiable(rootView, R.id.tv_call_phone);
			ViewUtil.setOnClickListener(rootView, R.id.tv_call_phone, onBtnClickListener);
		}

		ViewUtil.setText(rootView, R.id.tv_department, info.deptInfo);
		// The job line always shows the "nothing" text, whatever info holds.
		ViewUtil.setText(rootView, R.id.tv_job, getString(R.string.tx_nothing));
		// An empty dataStatus counts as 0. Only 1 counts as online, so "0" or "2" both take the
		// offline branch.
		int status = 0;
		if (TextUtils.isEmpty(info.dataStatus) == false) {
			status = Integer.valueOf(info.dataStatus);
		}

		if (status == 1) { // 在线
			ViewUtil.setOnClickListener(rootView, R.id.btn_video, onBtnClickListener);
			ViewUtil.setOnClickListener(rootView, R.id.btn_audio, onBtnClickListener);
		} else { // 离线
			// Offline: both call buttons get the fixed background color and a listener that only
			// shows a toast, so no invitation can be sent.
			rootView.findViewById(R.id.btn_video).setBackgroundColor(Color.parseColor("#DBDDDF"));
			ViewUtil.setOnClickListener(rootView, R.id.btn_video, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_call_failed_offkline_or_busy));
				}
			});
			rootView.findViewById(R.id.btn_audio).setBackgroundColor(Color.parseColor("#DBDDDF"));
			ViewUtil.setOnClickListener(rootView, R.id.btn_audio, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_call_failed_offkline_or_busy));
				}
			});
		}

		ViewUtil.setOnClickListener(rootView, R.id.btn_fxx, onBtnClickListener);

		// The star checkbox belongs to the hosting activity, so the cast requires this fragment to
		// sit in DetailContactsActivity. A bindFlag of 0 leaves the box as it is.
		CheckBox starBtn = ((DetailContactsActivity) getActivity()).getStarBtn();
		if (info.bindFlag != 0) {
			starBtn.setChecked(true);
		}
		starBtn.setOnClickListener(onCheckBoxClick);

		invitHelper = new InvitHelper(getActivity());
	}

	// 给联系人设置标记
	private View.OnClickListener onCheckBoxClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click has already flipped the box, so while a request is pending it is flipped
			// back to keep it matching bindFlag, and a toast replaces a second request.
			if (isRequesting) {
				((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
				TaltezaUtil.showToast(getActivity(), getString(R.string.tx_submitting));
				return;
			}

			setContactsFavorite();
		}

	};

	/**
	 * Set when a toggle is sent and cleared in that request's result handler.
	 */
	private boolean isRequesting = false;// 是否提交中

	// 给联系人设置标记
	private void setContactsFavorite() {
		isRequesting = true;
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		List<DataMaintain> dataList = new ArrayList<DataMaintain>();
		DataMaintain entity = new DataMaintain();
		entity.dataModel = "user_contacts";
		// The operation follows the current flag: bindFlag 1 sends "delete" and 0 sends "create".
		// The list holds exactly one entry and is sent as a JSON string.
		entity.opType = info.bindFlag != 0 ? "delete" : "create";
		entity.relateId = info.dataId;
		dataList.add(entity);
		param.addParam("dataList", JSONArray.toJSONString(dataList));

		HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				// The local flag flips only here, after the reply; for example, 0 becomes 1, and
				// the toast then names the contact as newly marked.
				info.bindFlag = info.bindFlag != 0 ? 0 : 1;
				// The reply may come after the screen is left, so the texts come from the application.
				MyApplication app = MyApplication.getInstance();
				TaltezaUtil.showToast(app, info.bindFlag != 0 ? info.dataName + app.getString(R.string.tx_already_add_flag_contacts) : app.getString(R.string.tx_already_cancel_flag_contacts));
				isRequesting = false;
			}
		}, true);

	}

	/**
	 * 点击事件处理
	 */
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Video and audio both stop with a toast when the user's configuration has bizMode
			// "room"; otherwise invitHelper sends the invitation with the contact's id and name.
			if (v.getId() == R.id.btn_video) {
				// 视频
				CfgParams cfgParams = MyApplication.getUserDetailInfo();
				if (cfgParams != null && "room".equals(cfgParams.bizMode)) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_did_not_open_this_feature), 5000);
					return;
				}
				invitHelper.invit("video", String.valueOf(info.dataId), info.dataName);
			} else if (v.getId() == R.id.btn_fxx) {
				// 发消息
				if ("vroom".equals(info.dataClfy)) {
					TaltezaUtil.showToast(getActivity(), "会议室设备暂不支持文本对话");
					return;
				}
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("startActivityByLately", true);
				putEntity(intent, info);
				startActivity(intent);
			} else if (v.getId() == R.id.btn_audio) {
				// 音频
				CfgParams cfgParams = MyApplication.getUserDetailInfo();
				if (cfgParams != null && "room".equals(cfgParams.bizMode)) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_did_not_open_this_feature), 5000);
					return;
				}
				invitHelper.invit("audio", String.valueOf(info.dataId), info.dataName);
			} else if (v.getId() == R.id.tv_send_email) {
				// These three links are wired in initUI only when their field is non-empty, so
				// each receives a non-empty value.
				IntentUtil.sendEmail(getActivity(), info.emailAddr, "", "");
			} else if (v.getId() == R.id.tv_call_mobile) {
				IntentUtil.call(getActivity(), info.mobileNum);
			} else if (v.getId() == R.id.tv_call_phone) {
				IntentUtil.call(getActivity(), info.contactInfo);
			}
		}
	};

	/**
	 * 设置布局ID
	 */
	@Override
	public int setLayoutId() {
		return R.layout.fragment_detail_contacts;
	}

}

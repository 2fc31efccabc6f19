/*
 * Shows one conference received in the hosting activity's intent under "entity" and decides which
 * join, password, invitation and reject controls are visible. All taps go through one shared
 * listener that reads the fields initView fills in: info, callJoinPhone, callJoinPwd and
 * invitMessageContent. A "phone" conference opens the phone-control activity directly. Any other
 * join posts a "meeting_verify"/"pwd_verify" request to "dataproc.htm", with the encrypted typed
 * password when one is needed. The first row of that reply writes videoId, the decoded videoPwd
 * and moderatorFlag onto info, after which RenderActivity starts and this activity finishes.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.ConferencePhoneActivity;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.DESedeUtils;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.LoginEditText;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 会议详情
 */

public class DetailConferenceFragment extends BaseVidyoFragment {
	/**
	 * Conference shown on screen; the server replies later overwrite its videoId, videoPwd and
	 * moderatorFlag, and the whole object is then handed to RenderActivity.
	 */
	private ConferenceInfo info;
	String conferenceId;
	/**
	 * Filled from the dataDesc JSON only in phone mode and null otherwise; both are forwarded
	 * unchanged to ConferencePhoneActivity.
	 */
	String callJoinPhone, callJoinPwd;
	boolean phoneMode;
	/**
	 * Assigned only when an entity arrived; verifyPwd reads the typed password from it.
	 */
	private LoginEditText etPwd;
	@Override
	public int setLayoutId() {
		return R.layout.fragment_detail_conference;
	}

	@Override
	public void initView(View view) {
		// With no entity, only the else branch runs: it logs, and no view is filled and no
		// listener is set.
		info = (ConferenceInfo) getActivity().getIntent().getSerializableExtra("entity");
		if (info != null) {
			String conferenceName = info.dataName;
			// The code is appended in parentheses, so name "Weekly" with code "1001" displays as
			// "Weekly (1001)".
			if (!TextUtils.isEmpty(info.dataCode)) {
				conferenceName+=" ("+info.dataCode+")";
			}
			ViewUtil.setText(view, R.id.tv_conference_name, conferenceName);
			ViewUtil.setText(view, R.id.tv_begin_time, "" + DateUtil.transDate(info.startTime, "yyyy-MM-dd HH:mm"));
			ViewUtil.setText(view, R.id.tv_end_time, "" + DateUtil.transDate(info.endTime, "yyyy-MM-dd HH:mm"));
			ViewUtil.setText(view, R.id.tv_compere, info.moderatorInfo);
			ViewUtil.setText(view, R.id.tv_conference_content, info.dataContent);
			etPwd = (LoginEditText) view.findViewById(R.id.let_pwd);
			etPwd.initView(getResources().getString(R.string.tx_detail_hint_input_pw), true);
			ViewUtil.setText(view, R.id.tv_conference_state, info.getStateString(getActivity()));
			if (!TextUtils.isEmpty(info.guestUrl)) {//是否有该项决定是否显示该布局
				ViewUtil.visiable(view, R.id.layout_invit);
				ViewUtil.setOnClickListener(view, R.id.tv_invit_mail, btnOnClick);
				ViewUtil.setOnClickListener(view, R.id.tv_invit_message, btnOnClick);
				ViewUtil.setOnClickListener(view, R.id.tv_invit_copy, btnOnClick);
				ViewUtil.setOnClickListener(view, R.id.tv_invit_more, btnOnClick);
			}
            LogUtil.d("info:" + info.toString());


			// A pwdFlag of 0 hides the password row and its divider, so clicks can only succeed
			// when needPassword() is false for such a conference.
			if (0 == info.pwdFlag) {
				ViewUtil.gone(view, R.id.layout_pwd);
				ViewUtil.gone(view, R.id.v_divider_pwd);
                if (info.isHaveVideoPwd()) {
                    info.decode();
                }
			}

            // The extra defaults to true, so the join buttons stay unless a caller explicitly
            // passes false; the password field is hidden along with them.
            if (!getActivity().getIntent().getBooleanExtra("showButton", true)) {//用于控制底部按钮是否显示
				ViewUtil.gone(view, R.id.btn_video);
				ViewUtil.gone(view, R.id.btn_audio);
				etPwd.setVisibility(View.GONE);
			}
			// This block runs after the guestUrl block, so phone mode hides the invitation layout
			// even when a guest URL made it visible; btn_video is relabelled and reused as the
			// conference-control entry.
			phoneMode = "phone".equals(info.dataType);
			if (phoneMode) {
				callJoinPhone = JsonUtil.getValueWithKey(info.dataDesc, "callJoinPhone");
				callJoinPwd = JsonUtil.getValueWithKey(info.dataDesc, "callJoinPwd");
				Button btnVideo = (Button) view.findViewById(R.id.btn_video);
				btnVideo.setText("会议控制");
				btnVideo.setVisibility(View.VISIBLE);
				btnVideo.setOnClickListener(btnOnClick);
				ViewUtil.gone(view, R.id.btn_audio);
				ViewUtil.gone(view, R.id.layout_invit);
			}
			// This runs after phone mode, so a meeting that is not in progress loses btn_video
			// even though the phone block had just made it visible.
			if (info.isMeeting() && !info.meetingInProgress()) {
				//非进行中的会议，无法进入。
				ViewUtil.gone(view, R.id.btn_video);
				ViewUtil.gone(view, R.id.btn_audio);
				ViewUtil.gone(view, R.id.layout_pwd);
				ViewUtil.gone(view, R.id.v_divider_pwd);
			}
			// Phone mode returns here, which skips both the video-component listener wiring and
			// the "today" reject setup below; btn_video already got its listener in the phone
			// block.
			if(phoneMode){
				invitMessageContent = TaltezaUtil.getPhoneConferenceInvitText(getActivity(),
						callJoinPhone,callJoinPwd);
				return;
			}else{
				// The invitation is the invite text, then guestUrl, then the parameter text built
				// from info; the mail, message and share actions reuse this one string.
				invitMessageContent = TaltezaUtil.getMeetingInvitText(getActivity()) + info.guestUrl;
				invitMessageContent = invitMessageContent + TaltezaUtil.getMeetingInvitParamText(getActivity(), info);
				// Until the video component is ready, both buttons get greyed placeholder
				// listeners that only toast; setConfirmBtnEnable later swaps in the real listener
				// and backgrounds.
				if (MyApplication.getInstance().vidyoInitSuccess()) {
					ViewUtil.setOnClickListener(view, R.id.btn_video, btnOnClick);
					ViewUtil.setOnClickListener(view, R.id.btn_audio, btnOnClick);
				} else {

					ViewUtil.setOnClickListener(view, R.id.btn_video, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TaltezaUtil.showToast(getActivity(), getString(R.string.tx_detail_hint_component_initializing));
						}
					});
					view.findViewById(R.id.btn_video).setBackgroundColor(Color.parseColor("#DBDDDF"));
					ViewUtil.setOnClickListener(view, R.id.btn_audio, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TaltezaUtil.showToast(getActivity(), getString(R.string.tx_detail_hint_component_initializing));
						}
					});
					view.findViewById(R.id.btn_audio).setBackgroundColor(Color.parseColor("#DBDDDF"));
				}
			}
			// The reject button and its dialog are set up only when the intent's "type" is
			// "today"; otherwise rejectDialog stays null.
			String type = getActivity().getIntent().getStringExtra("type");
			if (!TextUtils.isEmpty(type) && "today".equals(type)) {
				view.findViewById(R.id.btn_reject).setVisibility(View.VISIBLE);
				ViewUtil.gone(view, R.id.btn_reject);
				ViewUtil.setOnClickListener(view, R.id.btn_reject, btnOnClick);
				rejectDialog = new TaltezaMessageDialog(getActivity());
				rejectDialog.setTitleIcon(R.drawable.ic_dialog_warning);
				rejectDialog.setTitle("拒绝参会");
				rejectDialog.setEditContentView("请输入拒绝理由");
				rejectDialog.setBottomBtn("取消", "确认", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TaltezaUtil.showToast(getActivity(), "拒绝成功[研发阶段模拟]");
						rejectDialog.dismiss();
					}
				});
			}
		} else {
			LogUtil.d("跳向详情后，传递实体信息失败。");
		}
	}

	private TaltezaMessageDialog rejectDialog = null;

	/**
	 * Dispatches on view id. For video, the order is phone mode first, then the password check,
	 * then the component-ready check. Audio skips the phone check.
	 */
	private View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_video) {
				if("phone".equals(info.dataType)){
					// The conference id travels as a string, and finishing this activity means
					// Back does not return to the details.
					Intent in=new Intent(getActivity(), ConferencePhoneActivity.class);
					in.putExtra("conferenceId",String.valueOf(info.dataId));
					in.putExtra("callJoinPhone",callJoinPhone);
					in.putExtra("callJoinPwd",callJoinPwd);
					startActivity(in);
					getActivity().finish();
					return;
				}
				// When a password is needed, verifyPwd starts the request and opens RenderActivity
				// itself on success, so this path ends here.
				if (info.needPassword()) {//当会议有密钥时需要验证密码
					verifyPwd(false);
					return;
				}
				if (!MyApplication.getInstance().vidyoInitSuccess()) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_invit_video_component_initializing));
					return;
				}
				startVideoActivity("video");
			} else if (view.getId() == R.id.btn_audio) {
				if ((info.needPassword())) {
					verifyPwd(true);
					return;
				}
				if (!MyApplication.getInstance().vidyoInitSuccess()) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_invit_video_component_initializing));
					return;
				}
				startVideoActivity("audio");
			} else if (view.getId() == R.id.btn_reject) {
				rejectDialog.showAtScreenCenter();
			} else if (view.getId() == R.id.tv_invit_mail) {
				IntentUtil.sendEmail(getActivity(), getString(R.string.tx_meeting_invit), invitMessageContent);
			} else if (view.getId() == R.id.tv_invit_message) {
				IntentUtil.sendMessage(getActivity(), "", invitMessageContent);
			} else if (view.getId() == R.id.tv_invit_copy) {
				// Only the bare guest URL is copied, not the full invitation text.
				PhoneUtil.copyText(getActivity(), info.guestUrl, getString(R.string.tx_copy_success));
			} else if (view.getId() == R.id.tv_invit_more) {
				// The share SDK is initialised on every tap, before the share sheet is built.
				ShareSDK.initSDK(getActivity());
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle(getString(R.string.tx_meeting_invit));
				oks.setText(invitMessageContent);
				oks.setSite(TaltezaUtil.getAppName(getActivity()));
				oks.show(getActivity());
			}
		}
	};
	/**
	 * Set only in initView; without an entity it stays null.
	 */
	String invitMessageContent;

	/**
	 * 进入视频会议
	 */
	public void startVideoActivity(final String type) {
		// Same request as verifyPwd but with no password1; it sends dataMode instead and is used
		// when no password is required.
		ServerInfo si = MyApplication.serverInfo();
		PostParam pp = new PostParam(si.serverHttpURL, "dataproc.htm");
		pp.addParam("ucid", MyApplication.getUserID());
		pp.addParam("secode", MyApplication.getSessionCode());

		DataMaintain dm = new DataMaintain();
		dm.dataModel = "meeting_verify";//会议
		dm.opType = "pwd_verify";//操作类型
		dm.dataType = info.dataClfy;//分组类型
		dm.dataId = info.dataId + "";//分组ID值
		dm.dataMode = info.dataMode;
		List<DataMaintain> list = new ArrayList<>();
		list.add(dm);
		// dataList is a JSON array holding exactly one DataMaintain.
		pp.addParam("dataList", JSONArray.toJSONString(list));
		HttpRequestUtil.sendRequest(getActivity(), 0, pp, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				// The loading dialog is stopped first, so it closes whatever the response
				// contains.
				result.stopLoading();
				if (!TextUtils.isEmpty(result.jsonResult)) {
					String returnMessage = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if (!TextUtils.isEmpty(returnMessage)) {
						TaltezaUtil.showToastAccordingSystemLanguage(returnMessage);
						// "success" is read from inside returnMsg, not from the top level; any
						// other value, including a missing one, only shows the toast.
						String isSuccess = JsonUtil.getValueWithKey(returnMessage, "success");
						if ("true".equals(isSuccess)) {
							String listStr = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
							if (TextUtils.isEmpty(listStr)) {
								return;
							}
							JSONArray array = JSONArray.parseArray(listStr);
							if (array == null || array.isEmpty()) {
								return;
							}
							// Only the first row of resultList is used; an empty or absent list
							// ends silently after the toast.
							JSONObject obj = array.getJSONObject(0);

							info.videoId = obj.getString("videoId");
							// videoPwd arrives encrypted with the app key and is decoded before it
							// becomes the PIN extra.
							info.videoPwd = DESedeUtils.decode(obj.getString("videoPwd"),
									MyApplication.getKeyStr());
							info.moderatorFlag = obj.getString("moderatorFlag");
							if ("video" == type) {
								startVideoActivity(false);
							} else {
								startVideoActivity(true);
							}
						}
					}
				}
			}
		}, true);
	}

	/**
	 * 跳转视频会议
	 *
	 * @param isAudioOnly 是否进入的是纯音频会议
	 */
	public void startVideoActivity(boolean isAudioOnly) {
		// Packs the identifiers, PIN and whole entity for RenderActivity; both request paths reach
		// here only after the server call has filled videoId and videoPwd.
		Intent intent = new Intent(getActivity(), RenderActivity.class);
		intent.putExtra("entityId", info.videoId);
		intent.putExtra("PIN", info.videoPwd);
		intent.putExtra("meetingID", info.dataId+"");
		intent.putExtra("meetingName", info.dataName);
		intent.putExtra("meetingMode", info.dataMode);
		intent.putExtra("groupType", info.dataClfy);
		// isManager is added only for moderators and is absent otherwise.
		if (info.isModerator()) {
			intent.putExtra("isManager", true);
		}
		intent.putExtra("entity", info);
		// 1 means audio-only, chosen when the caller asked for audio or joinMode is "audio". For
		// example, the video button with joinMode "audio" still yields 1.
		intent.putExtra("type", (isAudioOnly || (!TextUtils.isEmpty(info.joinMode) && "audio".equals(info.joinMode))) ? 1 : 0);
		startActivity(intent);
		// Finishing removes the details screen, so leaving the call does not return here.
		getActivity().finish();
	}

	/**
	 * 验证密码
	 *
	 * @return 输入的密码
	 */
	private String verifyPwd(final boolean isAudioOnly) {
		// An empty password sets an error on the field and returns without sending any request.
		final String pwd = etPwd.getText();
		if (TextUtils.isEmpty(pwd)) {
			etPwd.setError(getString(R.string.tx_login_hint_input_ps));
			return pwd;
		}
		ServerInfo si = MyApplication.serverInfo();
		PostParam pp = new PostParam(si.serverHttpURL, "dataproc.htm");
		pp.addParam("ucid", MyApplication.getUserID());
		pp.addParam("secode", MyApplication.getSessionCode());

		DataMaintain dm = new DataMaintain();
		dm.dataModel = "meeting_verify";//会议
		dm.opType = "pwd_verify";//操作类型
		dm.dataType = info.dataClfy;//分组类型
		dm.dataId = info.dataId + "";//分组ID值
		// The typed password is encrypted with the same app key that later decodes videoPwd.
		dm.password1 = DESedeUtils.encode(pwd, MyApplication.getKeyStr());//密钥
		List<DataMaintain> list = new ArrayList<DataMaintain>();
		list.add(dm);
		pp.addParam("dataList", JSONArray.toJSONString(list));
		HttpRequestUtil.sendRequest(getActivity(), 0, pp, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				result.stopLoading();
				if (!TextUtils.isEmpty(result.jsonResult)) {
					String returnMessage = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if (!TextUtils.isEmpty(returnMessage)) {
						TaltezaUtil.showToastAccordingSystemLanguage(returnMessage);
						String isSuccess = JsonUtil.getValueWithKey(returnMessage, "success");
						if ("true".equals(isSuccess)) {
							String listStr = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
							if (TextUtils.isEmpty(listStr)) {
								return;
							}
							JSONArray array = JSONArray.parseArray(listStr);
							if (array == null || array.isEmpty()) {
								return;
							}
							JSONObject obj = array.getJSONObject(0);
							info.videoId = obj.getString("videoId");
							info.videoPwd = DESedeUtils.decode(obj.getString("videoPwd"),
									MyApplication.getKeyStr());
							info.moderatorFlag = obj.getString("moderatorFlag");
							// The keyboard is dismissed before the screen changes so it does not
							// linger over the next activity.
							InputMethodUtil.dismissInputMethod(getActivity(), etPwd);
							startVideoActivity(isAudioOnly);
						}
					}
				}
			}
		}, true);

		// Returns as soon as the request is queued, before the server replies, so the value says
		// nothing about whether verification passed.
		return pwd;
	}

	/**
	 * Undoes the greyed placeholder state from initView by rebinding the shared listener and
	 * restoring the blue and green backgrounds; it works on the base class's rootView.
	 */
	public void setConfirmBtnEnable() {
		ViewUtil.setOnClickListener(rootView, R.id.btn_video, btnOnClick);
		rootView.findViewById(R.id.btn_video).setBackgroundResource(R.drawable.selector_round_vertex_blue_btn);
		ViewUtil.setOnClickListener(rootView, R.id.btn_audio, btnOnClick);
		rootView.findViewById(R.id.btn_audio).setBackgroundResource(R.drawable.selector_round_vertex_green_btn);
	}

}

/*
 * Shows one conference taken from the host activity's intent, wires its join and invite actions,
 * and launches RenderActivity to join. initView fills the text fields and chooses the button
 * listeners based on whether the Vidyo component is ready. A video or audio tap goes through
 * verifyPwd when a password is needed, or through startVideoActivity(String) when it is not. Both
 * send a "meeting_verify"/"pwd_verify" request to dataproc.htm, write videoId, the decrypted
 * videoPwd and moderatorFlag into the shared info, and then call startVideoActivity(boolean).
 * setConfirmBtnEnable later restores the real join listeners.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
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
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewUtil;

public class DetailConferenceRoomFragment extends BaseVidyoFragment {
	/**
	 * Conference entity shared by every method here: read in initView, updated by the server
	 * responses, then passed whole to RenderActivity.
	 */
	private ConferenceInfo info;
	private LoginEditText etPwd;
	private TaltezaMessageDialog rejectDialog = null;
	@Override
	public void initView(View rootView) {
		// Null when the activity was started without an "entity" extra; the whole setup below is
		// then skipped and only a log line is written.
		info = (ConferenceInfo) getActivity().getIntent().getSerializableExtra("entity");
		if(info != null){
			String name = info.dataName;
			// Shows the name with the code in parentheses, for example "Board (A12)"; when
			// dataCode is empty, only the name is shown.
			ViewUtil.setText(rootView, R.id.tv_conference_name,
					!TextUtils.isEmpty(info.dataCode) ? name + " (" + info.dataCode + ")" : name);
			// Shown as current over maximum members, for example 3/10.
			ViewUtil.setText(rootView, R.id.tv_conference_participant_num, info.memberNum+"/"+info.memberMax);
			ViewUtil.setText(rootView, R.id.tv_conference_content, info.dataContent);
			etPwd = (LoginEditText) rootView.findViewById(R.id.let_pwd);
			etPwd.initView(getResources().getString(
					R.string.tx_detail_hint_input_pw), true);
			// When the component is not ready, both buttons get a placeholder listener that only
			// shows a toast, plus a fixed background color; setConfirmBtnEnable swaps in
			// btnOnClick and the normal backgrounds later.
			if(MyApplication.getInstance().vidyoInitSuccess()){
				ViewUtil.setOnClickListener(rootView, R.id.btn_video, btnOnClick);
				ViewUtil.setOnClickListener(rootView, R.id.btn_audio, btnOnClick);
			}else{
				ViewUtil.setOnClickListener(rootView, R.id.btn_video, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TaltezaUtil.showToast(getActivity(), getString(R.string.tx_detail_hint_component_initializing));
					}
					
				});
				rootView.findViewById(R.id.btn_video).setBackgroundColor(
						Color.parseColor("#DBDDDF"));
				ViewUtil.setOnClickListener(rootView, R.id.btn_audio, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TaltezaUtil.showToast(getActivity(), getString(R.string.tx_detail_hint_component_initializing));
					}
					
				});
				rootView.findViewById(R.id.btn_audio).setBackgroundColor(
						Color.parseColor("#DBDDDF"));
			}
			// 会议状态为16时隐藏音视频按钮
			if (info.getState() == 16) {
				ViewUtil.gone(rootView, R.id.btn_video);
				ViewUtil.gone(rootView, R.id.btn_audio);
			}
			ViewUtil.setText(rootView, R.id.tv_conference_state,
					info.getStateString(getActivity()));
			
			// With pwdFlag 0, the password row and its divider are hidden, so the user has no
			// password field to fill.
			if(info.pwdFlag == 0){
				ViewUtil.gone(rootView, R.id.layout_pwd);
				ViewUtil.gone(rootView, R.id.v_divider_pwd);
				if(info.isHaveVideoPwd())
					info.decode();
			}
			
			// Invite actions need a guest URL; without one, the whole invite section is hidden
			// instead of being wired.
			if(!TextUtils.isEmpty(info.guestUrl)){
				ViewUtil.setOnClickListener(rootView, R.id.tv_invit_mail, btnOnClick);
				ViewUtil.setOnClickListener(rootView, R.id.tv_invit_message, btnOnClick);
				ViewUtil.setOnClickListener(rootView, R.id.tv_invit_copy, btnOnClick);
				ViewUtil.setOnClickListener(rootView, R.id.tv_invit_more, btnOnClick);
			}else{
				ViewUtil.gone(rootView, R.id.layout_room_invit);
			}
			
			// The "showButton" extra defaults to true; passing false hides both join buttons and
			// the password field, so the screen only shows details.
			if(!getActivity().getIntent().getBooleanExtra("showButton", true)){
				ViewUtil.gone(rootView, R.id.btn_video);
				ViewUtil.gone(rootView, R.id.btn_audio);
				etPwd.setVisibility(View.GONE);
			}
		}else{
			LogUtil.d("跳向详情后，传递实体信息失败。");
		}
	}

	/**
	 * Shared listener that picks its action by view id. For video and audio, the password check
	 * comes first and routes to verifyPwd, passing false for video and true for audio. Only after
	 * that does it require the component to be ready.
	 */
	private View.OnClickListener btnOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_video) {
				if(info.needPassword()){
					verifyPwd(false);
					return;
				}
				if(!MyApplication.getInstance().vidyoInitSuccess()){
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_invit_video_component_initializing));
					return;
				}
				startVideoActivity("video");
			} else if (v.getId() == R.id.btn_audio) {
				if(info.needPassword()){
					verifyPwd(true);
					return;
				}
				if(!MyApplication.getInstance().vidyoInitSuccess()){
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_invit_video_component_initializing));
					return;
				}
				startVideoActivity("audio");
			} else if(v.getId() == R.id.btn_reject){
				rejectDialog.showAtScreenCenter();
			} else if(v.getId() == R.id.tv_invit_mail){
				// Invite text is the app's invite prefix, then guestUrl, then the parameter text
				// built from info; the message and share branches build the same content.
				String content = TaltezaUtil.getMeetingInvitText(getActivity()) + info.guestUrl;
				content += TaltezaUtil.getMeetingInvitParamText(getActivity(), info);
				IntentUtil.sendEmail(getActivity(), "会议邀请", content);
			} else if(v.getId() == R.id.tv_invit_message){
				String content = TaltezaUtil.getMeetingInvitText(getActivity()) + info.guestUrl;
				content += TaltezaUtil.getMeetingInvitParamText(getActivity(), info);
				IntentUtil.sendMessage(getActivity(), "", content);
			} else if(v.getId() == R.id.tv_invit_copy){
				PhoneUtil.copyText(getActivity(), info.guestUrl, getString(R.string.tx_copy_meeting_url_success));
			} else if(v.getId() == R.id.tv_invit_more){
				// ShareSDK is initialised on every tap of this entry, before the share GUI opens.
				ShareSDK.initSDK(getActivity());
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				// title标题
				oks.setTitle("会议邀请");
				String content = TaltezaUtil.getMeetingInvitText(getActivity()) + info.guestUrl;
				content += TaltezaUtil.getMeetingInvitParamText(getActivity(), info);
				oks.setText(content);
				// site是分享此内容的网站名称
				oks.setSite(TaltezaUtil.getAppName(getActivity()));
				// 启动分享GUI
				oks.show(getActivity());
			}
		}
	};
	
	/**
	 * Fetches the video credentials when no password is required: the same request as verifyPwd
	 * but without password1. On success, type "video" leads to startVideoActivity(false), and any
	 * other type leads to startVideoActivity(true).
	 */
	public void startVideoActivity(final String type) {
		PostParam p = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		p.addParam("ucid", MyApplication.getUserID()); // 用户id
		p.addParam("secode", MyApplication.getSessionCode()); // 唯一码
		DataMaintain dm = new DataMaintain();
		dm.dataModel = "meeting_verify";
		dm.opType = "pwd_verify";
		dm.dataType = info.dataClfy;
		dm.dataId = info.dataId + "";
		List<DataMaintain> list = new ArrayList<DataMaintain>();
		list.add(dm);
		p.addParam("dataList", JSONArray.toJSONString(list));
		// stopLoading runs first in the handler, so the loading dialog closes on every path,
		// including the early returns when a field is missing.
		HttpRequestUtil.sendRequest(getActivity(), 0, p, new TaltezaLoadingDialog(getActivity()),
				new TaltezaResultHandler() {
					@Override
					public void handleResultByTalteza(HttpResult result) {
						result.stopLoading();
						if (TextUtils.isEmpty(result.jsonResult))
							return;
						// returnMsg is itself read as JSON for its "success" key. The toast is
						// shown before that check, so failures are reported too.
						String msg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
						if(TextUtils.isEmpty(msg))
							return;
						TaltezaUtil.showToastAccordingSystemLanguage(msg);
						if("true".equals(JsonUtil.getValueWithKey(msg, "success"))){
							String resultList = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
							if(TextUtils.isEmpty(resultList))
								return;
							JSONArray arr = JSONArray.parseArray(resultList);
							if(arr == null || arr.isEmpty())
								return;
							// Only the first entry of resultList is used.
							JSONObject obj = arr.getJSONObject(0);
							//videoId、videoPwd、moderatorFlag
							info.videoId = obj.getString("videoId");
							// videoPwd arrives encrypted and is decrypted with the application key
							// before it is stored; RenderActivity receives it as "PIN".
							info.videoPwd = DESedeUtils.decode(obj.getString("videoPwd"), MyApplication.getKeyStr());
							info.moderatorFlag = obj.getString("moderatorFlag");
							if("video" == type){
								startVideoActivity(false);
							}else{
								startVideoActivity(true);
							}
						}
					}
				}, true);
	}
	
	/**
	 * Builds the join intent from info; ischeck true means audio. The host activity is finished
	 * afterwards, so going back does not return to this screen.
	 */
	public void startVideoActivity(boolean ischeck){
		Intent intent = new Intent(getActivity(), RenderActivity.class);
		intent.putExtra("entityId", info.videoId);
		intent.putExtra("PIN", info.videoPwd);
		intent.putExtra("meetingID", info.dataId+"");
		intent.putExtra("meetingName", info.dataName);
		intent.putExtra("meetingMode", info.dataMode);
		intent.putExtra("groupType", info.dataClfy);
		// isManager is only added for moderators; when it is absent, the reader gets whatever
		// default it supplies.
		if (info.isModerator()) {
			intent.putExtra("isManager", true);
		}
		intent.putExtra("entity", info);
		// The type is 1 for an audio join and 0 otherwise. A joinMode of "audio" also forces 1,
		// for example ischeck false with joinMode "audio" gives 1.
		intent.putExtra("type",
				ischeck || (!TextUtils.isEmpty(info.joinMode) && "audio".equals(info.joinMode)) ? 1
						: 0);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	public int setLayoutId() {
		return R.layout.fragment_detail_conference_room;
	}
	
	/**
	 * 验证音视频会议密码
	 */
	private void verifyPwd(boolean mode) {
		// 密码处理
		String pwd = etPwd.getText();
		// An empty password only marks the field with an error; no request is sent.
		if (TextUtils.isEmpty(pwd)) {
			etPwd.setError(getString(R.string.tx_login_hint_input_ps));
			return;
		}
		PostParam p = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		p.addParam("ucid", MyApplication.getUserID()); // 用户id
		p.addParam("secode", MyApplication.getSessionCode()); // 唯一码
		DataMaintain dm = new DataMaintain();
		dm.dataModel = "meeting_verify";
		dm.opType = "pwd_verify";
		dm.dataType = info.dataClfy;
		dm.dataId = info.dataId + "";
		// The typed password is encrypted with the same application key that later decrypts the
		// returned videoPwd.
		dm.password1 = DESedeUtils.encode(pwd, MyApplication.getKeyStr());
		List<DataMaintain> list = new ArrayList<DataMaintain>();
		list.add(dm);
		p.addParam("dataList", JSONArray.toJSONString(list));
		
		// Final copy of the flag so the anonymous result handler can read it.
		final boolean audiomode = mode;
		HttpRequestUtil.sendRequest(getActivity(), 0, p, new TaltezaLoadingDialog(getActivity()),
				new TaltezaResultHandler() {
					@Override
					public void handleResultByTalteza(HttpResult result) {
						result.stopLoading();
						if (TextUtils.isEmpty(result.jsonResult))
							return;
						String msg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
						if(TextUtils.isEmpty(msg))
							return;
						TaltezaUtil.showToastAccordingSystemLanguage(msg);
						// On success, the same credential fields as in startVideoActivity(String)
						// are filled, and the join then uses the audio flag this method received.
						if("true".equals(JsonUtil.getValueWithKey(msg, "success"))){
							String resultList = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
							if(TextUtils.isEmpty(resultList))
								return;
							JSONArray arr = JSONArray.parseArray(resultList);
							if(arr == null || arr.isEmpty())
								return;
							JSONObject obj = arr.getJSONObject(0);
							//videoId、videoPwd、moderatorFlag
							info.videoId = obj.getString("videoId");
							info.videoPwd = DESedeUtils.decode(obj.getString("videoPwd"), MyApplication.getKeyStr());
							info.moderatorFlag = obj.getString("moderatorFlag");
							
							startVideoActivity(audiomode);
						}
					}
				}, true);
	}
	
	/**
	 * Replaces the placeholder listeners and restores the normal button backgrounds. It does
	 * nothing when the state is 16, because initView hid both buttons in that case.
	 */
	public void setConfirmBtnEnable(){
		if(info.getState() == 16)
			return;
		ViewUtil.setOnClickListener(rootView, R.id.btn_video, btnOnClick);
		rootView.findViewById(R.id.btn_video).setBackgroundResource(R.drawable.selector_round_vertex_blue_btn);
		ViewUtil.setOnClickListener(rootView, R.id.btn_audio, btnOnClick);
		rootView.findViewById(R.id.btn_audio).setBackgroundResource(R.drawable.selector_round_vertex_green_btn);
	}
}

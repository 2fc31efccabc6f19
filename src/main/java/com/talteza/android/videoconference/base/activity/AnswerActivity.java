/*
 * Shows an incoming meeting invitation: it wakes and unlocks the screen, rings, and counts down
 * the invitation's remaining validity on a progress ring. The user can join by video or audio,
 * which verifies the meeting with the server, sends an answer event and opens RenderActivity. An
 * invitation from the video engine is handled differently: it sends a third-party create message
 * and joins by video only. The screen closes on hang-up, on timeout, on a matching cancel or end
 * broadcast, or on a cancel event from the engine. process relies on msgInfo and ringUtil set in
 * initView, so it must run after initView.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;
import com.talteza.android.videoconference.base.utils.MissedInvitNotificationUtil;
import com.talteza.android.videoconference.base.utils.RingUtil;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.utils.timer.CountDownTimer;
import talteza.android.library.view.TasksCompletedView;

public class AnswerActivity extends BaseVidyoActivity implements CountDownTimer.CountDownCallback, View.OnClickListener {
	private RingUtil ringUtil;
	private CountDownTimer timer;
	/**
	 * Countdown length, also the divisor for the progress percentage.
	 */
	private int validTime;
	private MessageParam msgInfo;
	/**
	 * True when the invitation came from the video engine, which changes which buttons show, how
	 * answering works and whether a missed-call notice is shown.
	 */
	private boolean callByVidyoEvent;
	private TasksCompletedView tcv;

	@Override
	public void initView() {
		Window window = getWindow();
		//点亮手机
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//取消手机锁屏
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Cleared again in onDestroy.
		MyApplication.getInstance().isInCalling = true;
		
		setContentView(R.layout.activity_answer);
		
		msgInfo = (MessageParam) getEntityFromIntent();
		if(!TextUtils.isEmpty(msgInfo.msgType) && "vidyo".equals(msgInfo.msgType)){
			callByVidyoEvent = true;
			
			// vidyo 呼入时不显示语音入会按钮
			ViewUtil.invisiable(this, R.id.btn_audio);
			
			// Only registered for engine-originated calls, and onDestroy removes it under the same
			// condition.
			getVideoInterface().addOutputEventListener(vidyoEventListener);
		}
		
		//铃声控制
		ringUtil = RingUtil.getInstance(this);
		
		ViewUtil.setOnClickListener(this, R.id.btn_video, this);
		ViewUtil.setOnClickListener(this, R.id.btn_audio, this);
		ViewUtil.setOnClickListener(this, R.id.btn_hangup, this);
		
		//无视频会议
		if(msgInfo.msgParams != null && !msgInfo.msgParams.isEmpty() && "audio".equals(msgInfo.msgParams.get(0).joinMode)){
			ViewUtil.gone(this, R.id.btn_video);
		}
		
		tcv = (TasksCompletedView) findViewById(R.id.tcv);
		tcv.setDefaultText(msgInfo.fromDesc);
		tcv.alwaysShowDefaultText();

		//name
		ViewUtil.setText(this, R.id.tv_name, msgInfo.fromDesc);
		
		// Listens for server cancel or end messages until onDestroy unregisters it.
		ReceiverUtil.registReceiver(cancelMsgReceiver);
	}

	@Override
	public void process() {
		// Divides the remaining validity by 1000 and drops the fraction, so 29500 becomes 29.
		validTime = (int) (msgInfo.getResidueValidTime()/1000);
		timer = new CountDownTimer(validTime);
		timer.setTimerListener(this);
		timer.start();
		
		//拨打铃声
		ringUtil.ring();
	}
	
	VidyoEventListener vidyoEventListener = new VidyoEventListener() {
		
		@Override
		public void onEvent(VidyoEvent event) {
			// Only this exact event and parameter pair closes the screen. The params value is
			// unboxed as an Integer. The toast is posted to the view's thread, while finish runs
			// directly in the callback.
			if(event.event == -1012 
					&& (Integer)event.params == 1301){
				tcv.post(new Runnable() {
					@Override
					public void run() {
						TaltezaUtil.showToast(AnswerActivity.this, getString(R.string.tx_invit_canceled));
					}
				});
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The audio button is invisible for engine calls, so engine calls can only be answered
		// through the video path.
		if (v.getId() == R.id.btn_video) {
			if(callByVidyoEvent){
				vidyoAnswer();
			}else{
				answer("video");
			}
		}else if (v.getId() == R.id.btn_audio) {
			answer("audio");
		}else if (v.getId() == R.id.btn_hangup) {
			if(callByVidyoEvent){
				getVideoInterface().answerCancle();
			}
			finish();
		}
	}

	private void answer(final String joinMode){
		// Disabling both join buttons stops a second verify request while the first is pending.
		ViewUtil.disable(this.findViewById(R.id.btn_video));
		ViewUtil.disable(this.findViewById(R.id.btn_audio));
		
		String videoId = "";
		String PIN = "";
		String inviteCode = "";
		Integer moderatorFlag = 0;
		String meetingID = "";
		String groupType = "";
		boolean isAudioMode = false;
		
		// Without parameters, all join values stay empty or zero, and the request still goes out
		// with an empty meeting id and group type.
		if(msgInfo.msgParams != null && !msgInfo.msgParams.isEmpty()){
			videoId = msgInfo.msgParams.get(0).videoId;
			PIN = msgInfo.msgParams.get(0).videoTag;
			inviteCode = msgInfo.msgParams.get(0).inviteCode;
			moderatorFlag = msgInfo.msgParams.get(0).moderatorFlag;
			
			isAudioMode = "audio".equals(joinMode);
			groupType = msgInfo.fromGroupType;
			meetingID = msgInfo.fromGroupId + "";
		}
		final String inviteCode_ = inviteCode;
		final String PIN_ = PIN;
		final String videoId_ = videoId;
		final Integer moderatorFlag_ = moderatorFlag;
		final boolean isAudioMode_ = isAudioMode;
		
		final ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		
		// A single meeting_verify/pwd_verify item is sent as a JSON array in the dataList field.
		List<DataMaintain> list = new ArrayList<DataMaintain>();
		DataMaintain dm = new DataMaintain();
		dm.dataModel = "meeting_verify";
		dm.opType = "pwd_verify";
		dm.dataType = groupType;
		dm.dataId = meetingID + "";
		list.add(dm);
		param.addParam("dataList", JSONArray.toJSONString(list));
		
		HttpRequestUtil.sendRequest(this, 0, param, 
				new TaltezaLoadingDialog(this), new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				result.stopLoading();
				// An empty body or empty returnMsg ends the flow without joining.
				if(TextUtils.isEmpty(result.jsonResult)) {
					return;
				}
				String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
				
				//不提示包含“不存在”的错误信息
				if(!TextUtils.isEmpty(returnMsg)) {
					if(!returnMsg.contains("不存在")){
						TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
					}
					
					// The success flag is read from inside returnMsg, and resultList from the top
					// level. When the call fails, meetingMode keeps its current value and the join
					// still goes ahead. When it succeeds with an empty list, the flow stops.
					if("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))){
						String resultList = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
						if(TextUtils.isEmpty(resultList)) {
							return;
						}
						
						JSONArray jarray = JSONArray.parseArray(resultList);
						
						if(jarray == null || jarray.isEmpty()) {
							return;
						}
						
						JSONObject jobj = jarray.getJSONObject(0);
						meetingMode = jobj.getString("meetingMode");
					}
					// Builds the answer event sent back to the inviting user, echoing the original
					// message id and content.
					MessageParam msg = new MessageParam();
					msg.msgId = msgInfo.msgId;
					msg.msgType = "event";
					msg.msgCode = "e_meeting_invite_answer";
					msg.fromGroupType = msgInfo.fromGroupType;
					msg.toGroupType = "meeting";
					
					MessageParamExt me = new MessageParamExt();
					me.inviteCode = inviteCode_;
					me.answerType = "join";
					me.videoId = videoId_;
					me.moderatorFlag = moderatorFlag_;
					me.meetingMode = meetingMode;
					msg.setMsgParams(me);
					
					CfgParams cp = MyApplication.getUserDetailInfo();
					if(cp != null){
						msg.fromDesc = cp.userName + "";
					}
					msg.fromUserId =  MyApplication.getUserID() + "";
					msg.toUserId =  msgInfo.fromUserId;
					msg.msgContent =  msgInfo.msgContent;
					
					enterIntoRenderActivity(msg, videoId_, PIN_, inviteCode_, isAudioMode_, moderatorFlag_, meetingMode);
				}
			}
		}, true);
	}
	
	private void enterIntoRenderActivity(final MessageParam msg, final String videoId, final String PIN, 
			final String inviteCode, final boolean isAudioMode, final Integer moderatorFlag, final String meetingMode){
		//获取上个界面跳转参数meetingInvit---true
		boolean meetingInvit = getIntent().getBooleanExtra("meetingInvit", false);
		
		// When the previous screen passed meetingInvit=true, the answer event is not sent and the
		// meeting opens at once.
		if(meetingInvit){
			intoMeeting(msg, videoId, PIN, inviteCode, isAudioMode, moderatorFlag, meetingMode);
			return;
		}
		
		TaltezaUtil.sendMessage(this, msg, new TaltezaResultHandler() {
			
			@Override
			public void handleResultByTalteza(HttpResult result) {
				//通知失败也继续参会
				intoMeeting(msg, videoId, PIN, inviteCode, isAudioMode, moderatorFlag, meetingMode);
			}
		});
	}
	
	public void intoMeeting(MessageParam msg, String videoId, String PIN, 
			String inviteCode, boolean isAudioMode, Integer moderatorFlag, String meetingMode) {
		Intent intent = new Intent(this, RenderActivity.class);
		// New-task flag plus finish means the invitation screen is replaced rather than kept
		// underneath.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("entityId", videoId);
		intent.putExtra("inviteCode", inviteCode);
		intent.putExtra("PIN", PIN);
		intent.putExtra("meetingID", msgInfo.fromGroupId);
		intent.putExtra("meetingName", msgInfo.msgTitle);
		intent.putExtra("groupType", msgInfo.fromGroupType);
		intent.putExtra("callByVidyoEvent", callByVidyoEvent);
		intent.putExtra("msgType", msgInfo.msgType);
		intent.putExtra("moderatorFlag", moderatorFlag);
		intent.putExtra("meetingMode", meetingMode);
		// The type extra is only added for audio joins, as 1.
		if(isAudioMode){
			intent.putExtra("type", 1);
		}
		
		startActivity(intent);
		finish();
	}

	//vidyo回调的参会处理
	public void vidyoAnswer(){
		//生成invitCode
		final String inviteCode = MyApplication.getUserID() + "_" + System.currentTimeMillis() / 1000;
		
		//通知服务器参会
		MessageParam msg = new MessageParam();
		msg.msgId = System.currentTimeMillis() + ""; 
		msg.msgType = "event";
		//通知xingcomm的服务器
		msg.msgCode = "e_meeting_create_thirdparty";
		//相当于固定的系统编号
		msg.fromGroupType = "meeting";
		msg.toGroupType = "meeting";
		
		MessageParamExt me = new MessageParamExt();
		me.inviteSrc = "vidyoclient";
		me.inviteName = msgInfo.fromDesc;
		me.inviteCode = inviteCode;
		me.joinMode = "video";
		msg.setMsgParams(me);
		
		// These later assignments replace the earlier group types, so the message goes out as
		// thirdparty to system.
		msg.fromGroupType = "thirdparty";//相当于固定的系统编号
		msg.toGroupType = "system";
		
		TaltezaUtil.sendMessage(this, msg, new TaltezaResultHandler() {
			
			@Override
			public void handleResultByTalteza(HttpResult result) {
				LogUtil.d("result->" + result.jsonResult);
				if(TaltezaUtil.success(result.jsonResult)){
					// Joins only on a success response, passing the original incoming message with
					// no video id, PIN or meeting mode.
					enterIntoRenderActivity(msgInfo, null, null, inviteCode, false, 0, null);
				}
			}
		});
	}
	
	@Override
	public void onTimerRunning(int eclipse) {
		// Forwards timer ticks and expiry to the handler below, which runs them on the thread that
		// built this activity.
		handler.sendMessage(handler.obtainMessage(0, eclipse, 0));
	}

	@Override
	public void onTimerEnd() {
		handler.sendEmptyMessage(1);
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msgInfo == null){
					return;
				}
				// Elapsed over total as a percentage, for example 15 of 30 gives 50.
				int progress = (int) ((((float)msg.arg1)/validTime) * 100);
				tcv.setProgress(progress);
				break;
			case 1:
				//漏接通知
				if(!callByVidyoEvent)
					MissedInvitNotificationUtil.getInstance().display(AnswerActivity.this, msgInfo);
				finish();
				break;

			default:
				break;
			}
		}
		
	};
	
	private BaseBroadcastReceiver cancelMsgReceiver = new BaseBroadcastReceiver() {
		
		@Override
		protected String setActionString() {
			return "action.talteza.system.message";
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null){
				return;
			}
			String action = intent.getAction();
			if("action.talteza.system.message".equals(action)){
				//这里全面依靠服务器信息来终止coming状态
				MessageParam msgEntity = (MessageParam) intent.getSerializableExtra("msgEntity");
				if(msgEntity != null){
					//未做验证的空的消息不走这里
					if(TextUtils.isEmpty(msgEntity.getInvitCode())) {
						return;
					}
					if(TextUtils.isEmpty(msgInfo.getInvitCode())) {
						return;
					}
					if("e_meeting_control_ended".equals(msgEntity.msgCode)
							|| "e_meeting_invite_cancel".equals(msgEntity.msgCode)){
						//取消通知
						if(msgEntity.getInvitCode().equals(msgInfo.getInvitCode())){
							TaltezaUtil.showToast(AnswerActivity.this, getString(R.string.tx_invit_canceled));
							MissedInvitNotificationUtil.getInstance().display(AnswerActivity.this, msgInfo);
							
							finish();
						}
					}
					
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Releases everything initView and process set up: call flag, timer, ringer, receiver and
		// engine listener.
		MyApplication.getInstance().isInCalling = false;
		super.onDestroy();
		timer.stop();
		ringUtil.stop();

		ReceiverUtil.unRegistReceiver(cancelMsgReceiver);
		
		if(callByVidyoEvent){
			getVideoInterface().removeOutputEventListener(vidyoEventListener);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored, so the screen can only be left by answering, hanging up, timeout or
		// cancellation.
		return;
	}
	
	@Override
	protected int setScreenWakeLock() {
		return 1;
	}
	/**
	 * Filled from the verify response and passed to both the answer event and RenderActivity.
	 */
	String meetingMode = "";
}

/*
 * Drives one meeting screen for a RenderActivity. The constructor reads the meeting's identity and
 * role from the launching intent. The helper then requests the join, reports entry and exit to the
 * server, and runs a periodic heartbeat that also reports bandwidth. It holds the local camera,
 * microphone, speaker and recording state, and turns each user toggle into native video interface
 * calls or HTTP commands. A single Handler carries the delayed work: rejoin, account polling and
 * closing the init dialog. onRenderActivityDestroy stops the heartbeat, sends the leave message
 * and unregisters the rejoin receiver.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.framework.vidyo.entity.VidyoUser;
import com.talteza.android.framework.vidyo.jni.BandwidthInfo;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.VideoInitializeDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.net.webservice.WSRequest;
import talteza.android.library.net.webservice.WSRequestUtil;
import talteza.android.library.net.webservice.WSResult;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.BaseSecondAlarmTimer;
import talteza.android.library.utils.AudioUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.utils.WSUtil;

public class MeetingHelper {
	public static final int MEETING_TYPE_VIDEO = 0;
	public static final int MEETING_TYPE_AUDIO = 1;
	public boolean forceCloseCamera;
	public boolean forceCloseMic;
	public boolean forceCloseSpeaker;
	/**
	 * The owning activity assigns dotRecord, recordIcon and tvHint. The recording, flashing-dot
	 * and hint methods use them without null checks, so they must be set before those methods run.
	 */
	public View dotRecord;
	public TextView recordIcon;
	public String recordQuality;
	public RenderActivity renderActivity;
	public ServerInfo serverInfo = MyApplication.serverInfo();
	private VideoInitializeDialog videoInitializeDialog;
	public TextView tvHint;
	public ICoreInterface<Long> videoLibInterface;
	public boolean joinByGuest = false;
	public String groupType;
	public String inviteCode;
	public String msgType;
	public String entityID;
	public String meetingID;
	public String meetingName;
	// "ctrl" means only the manager may open camera and microphone
	public String meetingMode;
	/**
	 * True when the intent's "isManager" extra is set or when moderatorFlag is 1. It decides
	 * whether the exit dialog exists, whether cancelling the init dialog also sends the ended
	 * instruction, and whether "ctrl" mode blocks camera and microphone toggles.
	 */
	public boolean isManager;

	public boolean callByVidyoEvent;

	/**
	 * Built only in the constructor and only for managers, so it stays null for everyone else.
	 */
	public TaltezaMessageDialog managerExitDialog;

	public int meetingType = MEETING_TYPE_VIDEO;

	/**
	 * True only for a manager who arrived with a non-empty invite code. It turns the exit dialog's
	 * second button into a plain cancel that keeps the user in the meeting.
	 */
	public boolean inviteManagerMode = false;

	/**
	 * Added to the joinConference request only when non-empty, and passed with every control
	 * instruction.
	 */
	public String videoComponentConferencePIN;

	public MeetingHelper(RenderActivity renderActivity) {
		this.renderActivity = renderActivity;
		videoLibInterface = MyApplication.getInstance().getNativeInterface();
		joinByGuest = renderActivity.getIntent().getBooleanExtra("joinByGuest", false);
		entityID = renderActivity.getIntent().getStringExtra("entityId");
		meetingType = renderActivity.getIntent().getIntExtra("type", MEETING_TYPE_VIDEO);
		groupType = renderActivity.getIntent().getStringExtra("groupType");
		inviteCode = renderActivity.getIntent().getStringExtra("inviteCode");
		msgType = renderActivity.getIntent().getStringExtra("msgType");

		// A missing or empty "groupType" extra falls back to "meeting". That value is then sent as
		// the group type in every server message and record request.
		if (TextUtils.isEmpty(groupType)) {
			groupType = "meeting";
		}
		meetingID = renderActivity.getIntent().getStringExtra("meetingID");
		meetingName = renderActivity.getIntent().getStringExtra("meetingName");
		meetingMode = renderActivity.getIntent().getStringExtra("meetingMode");

		isManager = renderActivity.getIntent().getBooleanExtra("isManager", false);
		// A moderatorFlag of 1 promotes the user to manager even if "isManager" was false. For
		// example, isManager=false with flag 1 still builds the exit dialog.
		moderatorFlag = renderActivity.getIntent().getIntExtra("moderatorFlag", 0);
		if (moderatorFlag == 1) {
			isManager = true;
		}
		if (!TextUtils.isEmpty(inviteCode) && isManager) {
			inviteManagerMode = true;
		}

		callByVidyoEvent = renderActivity.getIntent().getBooleanExtra("callByVidyoEvent", false);

		if (isManager) {
			managerExitDialog = new TaltezaMessageDialog(renderActivity);
			managerExitDialog.showCloseIcon();
			managerExitDialog.setTitle(renderActivity.getString(R.string.tx_hint));
			managerExitDialog.setContentText(renderActivity.getString(R.string.tx_video_render_finish_meeting_hint));
			// The first button ends the meeting for everyone. It leaves the native conference,
			// sends the ended control instruction, then closes the screen.
			managerExitDialog.setBottomBtn(renderActivity.getString(R.string.tx_video_render_finish_meeting),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							managerExitDialog.dismiss();
							MyApplication.getInstance().getNativeInterface().leaveConference();
							sendMeetingControlInstruct("e_meeting_control_ended");
							renderActivity.finish();
						}
					}, renderActivity.getString(inviteManagerMode ? R.string.tx_cancel : R.string.tx_video_render_just_exit_by_self), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							managerExitDialog.dismiss();
							// In invite-manager mode this button only closes the dialog. Otherwise
							// it leaves the conference alone, without telling the others that the
							// meeting ended.
							if (inviteManagerMode) {
								return;
							}

							MyApplication.getInstance().getNativeInterface().leaveConference();
							renderActivity.finish();
						}
					});
		}
		videoComponentConferencePIN = renderActivity.getIntent().getStringExtra("PIN");

		// Registered here and unregistered in onRenderActivityDestroy, so every constructed helper
		// needs that destroy call.
		ReceiverUtil.registReceiver(offlineReJoin);

		// Without a conference id, and unless the user is a guest or the call came from the native
		// event, the screen cannot join. It shows a toast and closes after a 4-second wait on a
		// worker thread. In this path videoInitializeDialog stays null, which is why the init
		// dialog methods check for null.
		if (!joinByGuest && !callByVidyoEvent && TextUtils.isEmpty(entityID)) {
			TaltezaUtil.showToast(renderActivity, renderActivity.getString(R.string.tx_video_render_get_meeting_id_error));
			ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {

				@Override
				public Boolean runInWorkThread() {
					try {
						// An interrupt only ends the wait early; the finish still happens in
						// workThreadIsDone.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
					}
					return null;
				}

				@Override
				public void workThreadIsDone(Boolean isSuccess) {
					renderActivity.finish();
				}
			}).startThread();
		} else {
			videoInitializeDialog = new VideoInitializeDialog(renderActivity);
			// Cancelling initialisation ends the meeting for all when the user is a manager. Then
			// it leaves the native conference and closes the screen.
			videoInitializeDialog.setOnCancelClickListener(new VideoInitializeDialog.OnCancelClickListener() {
				@Override
				public void onClick() {
					dismissInitDialog();

					if (isManager) {
						sendMeetingControlInstruct("e_meeting_control_ended");
					}
					videoLibInterface.leaveConference();
					renderActivity.finish();
				}
			});
		}
	}

	/**
	 * Listens for the "action_init_video_component" broadcast and asks to join again. Each
	 * delivery counts as a join attempt, so the one-minute rule in requestJoinConference applies
	 * to it too.
	 */
	private BaseBroadcastReceiver offlineReJoin = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action_init_video_component";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("\u7ec4\u4ef6\u5df2\u5b8c\u6210\u91cd\u65b0\u767b\u5f55\uff0c\u81ea\u52a8\u91cd\u65b0\u52a0\u5165\u4f1a\u8bae\uff01");
			TaltezaUtil.recordRuntimeLogByUser("\u7ec4\u4ef6\u5df2\u5b8c\u6210\u91cd\u65b0\u767b\u5f55\uff0c\u81ea\u52a8\u91cd\u65b0\u52a0\u5165\u4f1a\u8bae");
			requestJoinConference();
		}
	};

	/**
	 * Replaces the conference id, PIN, meeting id, name and group type with the values from a
	 * ConferenceInfo. The numeric dataId becomes a string by concatenation with "".
	 */
	public void initCoreData(ConferenceInfo info) {
		entityID = info.videoId;
		videoComponentConferencePIN = info.videoPwd;
		meetingID = "" + info.dataId;
		meetingName = info.dataName;
		groupType = info.dataClfy;
	}

	public boolean isAudioMode() {
		return meetingType == MEETING_TYPE_AUDIO;
	}

	long rejoinTime;
	/**
	 * Attempts so far; every attempt after the first is checked against requestTime.
	 */
	private int requestJoinCount;
	/**
	 * Counts failed join requests; only the handler's failure log reads it.
	 */
	private int requestFailedCount;
	private long requestTime;

	/**
	 * Sends the joinConference web-service request for entityID. Failures come back through the
	 * handler's message 0, which leaves and calls this method again.
	 */
	public void requestJoinConference() {
		requestJoinCount++;
		// For example, if the first request at time 0 throws, message 0 calls here about 2 seconds
		// later. Since 2 s is under a minute, the screen finishes. A later attempt over a minute
		// apart shows the init dialog and sends again.
		if (requestJoinCount > 1) {
			// A retry within a minute of the previous attempt gives up and closes the screen
			if ((System.currentTimeMillis() - requestTime) < 1000 * 60) {
				renderActivity.finish();
				return;
			}
			showInitDialog();
		}
		// Updated on every attempt that goes on to send, so the minute is measured from the latest
		// sent request.
		requestTime = System.currentTimeMillis();

		WSRequest request = new WSRequest("joinConference");
		request.addParam("conferenceID", entityID);

		if (!TextUtils.isEmpty(videoComponentConferencePIN)) {
			request.addParam("PIN", videoComponentConferencePIN);
		}

		WSRequestUtil.sendRequest(renderActivity, request, 0, new WSRequestUtil.ResultHandler() {
			@Override
			public void onRequestException(Exception e) {
				requestFailedCount++;
				// A failed request schedules message 0 after 2 seconds instead of retrying on the
				// spot.
				handler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void handleResult(WSResult result) {
				// Success is only logged here; nothing else in this helper reacts to the result.
				LogUtil.d("joinConference result->" + result.jsonResult);
			}
		});
	}

	public void answerByVidyo() {
		videoLibInterface.answerConfirm();
	}

	public void showInitDialog() {
		// The dialog is null when the constructor took the missing-id path.
		if (videoInitializeDialog != null) {
			videoInitializeDialog.showAtScreenCenter();
		}
	}

	public void dismissInitDialog() {
		if (videoInitializeDialog != null) {
			videoInitializeDialog.dismiss();
		}
	}

	public void dismissInitDialogDelay() {
		if (videoInitializeDialog != null) {
			// Message 3 closes the dialog 500 ms later on the handler's thread.
			handler.sendEmptyMessageDelayed(3, 500);
		}
	}

	/**
	 * compareAndSet lets exactly one call to notifyServerStartMeeting send the entry message, even
	 * from several threads. Nothing resets it, so entry is reported once per helper.
	 */
	private AtomicBoolean notifyed = new AtomicBoolean(false);
	/**
	 * Stays -1 until the entry message is built; a leave message sent earlier carries "-1".
	 */
	private int joinCode = -1;

	/**
	 * Camera states: front 0, closed 1, back 2. The screen starts in front (0).
	 */
	public int curCameraState = 0;
	public int cameraStateClosed = 1;
	public int cameraStateFront = 0;
	public int cameraStateBack = 2;

	/**
	 * One of "stop", "start", "resume" or "pause"; toggleRecord chooses the next command from it.
	 */
	public String recordState = "stop";

	/**
	 * Tells the server that this client joined the meeting; only the first call sends the message.
	 */
	public void notifyServerStartMeeting() {
		if (!notifyed.compareAndSet(false, true)) {
			return;
		}
		// Seconds since the epoch, cast to int. For example, 1,234,567,890,123 ms gives joinCode
		// 1,234,567,890. The leave and heartbeat messages repeat it so the server can pair them.
		joinCode = (int) (System.currentTimeMillis() / 1000);

		MessageParam messageParam = new MessageParam();
		messageParam.msgType = "event";
		messageParam.msgCode = "e_meeting_control_into";
		messageParam.fromGroupType = groupType;
		messageParam.toGroupType = "system";
		messageParam.fromGroupId = meetingID;
		MessageParamExt messageParamExt = new MessageParamExt();
		messageParamExt.inviteCode = inviteCode;
		messageParamExt.joinCode = String.valueOf(joinCode);
		messageParamExt.joinMode = getMeetingTypeString();
		messageParamExt.clientType = "android";
		messageParamExt.netInfo = "";
		messageParamExt.netQuality = "";
		messageParam.setMsgParams(messageParamExt);
		// The heartbeat starts only after the send reports a result, and not if the activity was
		// destroyed in the meantime.
		TaltezaUtil.sendMessage(renderActivity, messageParam, new TaltezaResultHandler() {
			@Override
			public void handleResultByTalteza(HttpResult result) {
				if (!isDestroy) {
					startMeetingHeartbeat();
				}
			}
		});
		LogUtil.d("\u4f1a\u8bae\u5f00\u59cb\u6d88\u606f\u53d1\u9001[joinCode->" + joinCode + "]");
	}

	public void notifyServerStopMeeting() {
		// The heartbeat timer is cancelled before the leave message is built, so no heartbeat
		// follows it from this helper.
		stopMeetingHeartBeat();
		MessageParam messageParam = new MessageParam();
		messageParam.msgType = "event";
		messageParam.msgCode = "e_meeting_control_leave";
		messageParam.fromGroupType = groupType;
		messageParam.toGroupType = "system";
		messageParam.fromGroupId = meetingID;
		MessageParamExt messageParamExt = new MessageParamExt();
		messageParamExt.inviteCode = inviteCode;
		messageParamExt.joinCode = String.valueOf(joinCode);
		messageParam.setMsgParams(messageParamExt);
		TaltezaUtil.sendMessage(renderActivity, messageParam, new TaltezaResultHandler() {
			@Override
			public void handleResultByTalteza(HttpResult result) {

			}
		});
		LogUtil.d("\u4f1a\u8bae\u7ed3\u675f\u6d88\u606f\u53d1\u9001[joinCode->" + joinCode + "]");
	}

	/**
	 * Sends the same group, invite code, join code, mode and client fields as the entry message,
	 * under the heartbeat code.
	 */
	private void sendMeetingHeart() {
		LogUtil.d(String.format("\u4f1a\u8bae\u4e2d\u5fc3\u8df3\u4e2d...[MeetingID->%s\u3001GroupType->%s\u3001Mode->%s\u3001EntityID->%s\u3001joinCode->%s]", meetingID, groupType,
				getMeetingTypeString(), entityID, joinCode));
		MessageParam messageParam = new MessageParam();
		messageParam.msgType = "event";
		messageParam.msgCode = "e_meeting_heartbeat";
		messageParam.fromGroupType = groupType;
		messageParam.fromGroupId = meetingID;
		messageParam.toGroupType = "system";
		MessageParamExt params = new MessageParamExt();
		params.inviteCode = inviteCode;
		params.joinCode = String.valueOf(joinCode);
		params.joinMode = getMeetingTypeString();
		params.clientType = "android";
		params.netInfo = "";
		params.netQuality = "";
		messageParam.setMsgParams(params);
		TaltezaUtil.sendMessage(renderActivity, messageParam, new TaltezaResultHandler() {
			@Override
			public void handleResultByTalteza(HttpResult result) {

			}
		});
	}

	/**
	 * Fires every 5 timer units; each tick sends a heartbeat, checks reception and logs bandwidth.
	 */
	private BaseSecondAlarmTimer meetingHeartTimer = new BaseSecondAlarmTimer() {

		@Override
		public void onHeartbeat(Intent intent) {
			sendMeetingHeart();

			BandwidthInfo bandwidthInfo = videoLibInterface.getBandwidthInfo();
			// The traffic text updates when bandwidth info exists. With no info, it still updates
			// while the render activity is not shown, and then shows 0 for both directions.
			if (bandwidthInfo != null || !MyApplication.getInstance().isInRenderActivity) {
				// Warn about poor reception in a video meeting with other participants
				if (bandwidthInfo != null && meetingType == MEETING_TYPE_VIDEO && bandwidthInfo.getActualRecvBwMax() < 120
						&& videoLibInterface.getParticipantSize() > 1) {
					showHint();
				}

				StringBuilder append = new StringBuilder();
				append.append("\n\u4e0a\u884c\u5e26\u5bbd\uff1a").append(bandwidthInfo != null ? bandwidthInfo.getActualSendBwMax() : 0).append(" kbps");
				append.append("\n\u4e0b\u884c\u5e26\u5bbd\uff1a").append(bandwidthInfo != null ? bandwidthInfo.getActualRecvBwMax() : 0).append(" kbps");
				MyApplication.getInstance().realTimeTrafficView.setAppend(append.toString());
			}

			String bandwdthLog = "in meeting \u5e26\u5bbd\u4fe1\u606f\n" + (bandwidthInfo != null ? JSON.toJSONString(bandwidthInfo) : "null");
			LogUtil.d(bandwdthLog);
			// Every tick logs locally, but the runtime log only records ticks whose count is a
			// multiple of 20.
			if (count % 20 == 0) {
				TaltezaUtil.recordRuntimeLogByUser(bandwdthLog);
			}
		}

		@Override
		protected int setInterval() {
			return 5;
		}
	};

	/**
	 * Hides the hint; showHint posts it on tvHint.
	 */
	Runnable dismissHint = new Runnable() {
		@Override
		public void run() {
			tvHint.setVisibility(View.GONE);
		}
	};

	private void startMeetingHeartbeat() {
		meetingHeartTimer.start();
	}

	private void stopMeetingHeartBeat() {
		meetingHeartTimer.cancel();
	}

	// 0: rejoin after a failed join request, 2: check the account state, 3: dismiss the init dialog
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was built with no Looper argument, so messages run on the Looper of the
			// thread that constructed the helper.
			switch (msg.what) {
			case 0:
				TaltezaUtil.recordRuntimeLogByUser("\u52a0\u5165\u4f1a\u8bae\u5931\u8d25\uff0c\u6b21\u6570\uff1a" + requestFailedCount);
				// isDestroy blocks only the rejoin. The failure is still logged first.
				// onRenderActivityDestroy sets this flag.
				if (isDestroy) {
					return;
				}
				// Leaves the native conference before asking to join again.
				MyApplication.getInstance().getNativeInterface().leaveConference();
				requestJoinConference();
				break;
			case 2:
				// Reads the account state; any exception retries this message every 2 seconds with
				// no limit.
				WSRequest request = new WSRequest("myAccount");
				WSRequestUtil.sendRequest(renderActivity, request, 0, new WSRequestUtil.ResultHandler() {

					@Override
					public void onRequestException(Exception e) {
						LogUtil.d("\u8bf7\u6c42VidyoUser\u4fe1\u606f\u65f6\u53d1\u751f\u5f02\u5e38\uff01");
						handler.sendEmptyMessageDelayed(2, 2000);
					}

					@Override
					public void handleResult(WSResult result) {
						List<VidyoUser> userList = WSUtil.parseListObject(result.soapObject, VidyoUser.class);
						VidyoUser userInfo = null;
						if (userList != null && !userList.isEmpty()) {
							userInfo = userList.get(0);
						}

						// With no user in the reply, nothing is rescheduled and the polling stops.
						if (userInfo == null) {
							LogUtil.d("VidyoUser\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u5c1d\u8bd5\u91cd\u65b0\u83b7\u53d6");
							return;
						}

						MyApplication.getInstance().initVidyoUserInfo(userInfo);
						// Only an account that can join triggers a rejoin, through message 0 after
						// 2 seconds.
						if (userInfo.canJoinMeeting) {
							handler.sendEmptyMessageDelayed(0, 2000);
						}

						LogUtil.d("-----\u83b7\u53d6vidyo\u8d26\u53f7\u72b6\u6001\uff0c\u4ee5\u5224\u65ad\u662f\u5426\u56e0\u5df2\u5728\u4f1a\u8bae\u4e2d\u5bfc\u81f4\u65e0\u6cd5\u52a0\u5165\u6210\u529f-----\nUserInfo->" + userInfo.toString());
					}
				});
				break;
			case 3:
				dismissInitDialog();
				break;
			}
		}
	};

	/**
	 * 0 maps to "video", 1 to "audio", any other value to "unknown".
	 */
	public String getMeetingTypeString() {
		return meetingType == MEETING_TYPE_VIDEO ? "video" : meetingType == MEETING_TYPE_AUDIO ? "audio" : "unknown";
	}

	public void sendMeetingControlInstruct(String msgCode) {
		sendMeetingControlInstruct(msgCode, null);
	}

	/**
	 * Sends the control order with this meeting's id, group type, conference id and PIN; the
	 * one-argument form passes a null token.
	 */
	public void sendMeetingControlInstruct(String msgCode, String token) {
		TaltezaUtil.sendControlOrder(renderActivity, msgCode, token, meetingID, groupType, entityID, videoComponentConferencePIN);
	}

	/*
	 * Cycles the camera: front -> closed -> back -> front.
	 */
	public int toggleCamera() {
		// Returns the unchanged state so the caller can keep the button as it is.
		if (!TextUtils.isEmpty(meetingMode) && "ctrl".equals(meetingMode) && !isManager) {
			TaltezaUtil.showToast(renderActivity,
					renderActivity.getString(R.string.tx_video_render_hint_just_lecturer_can_open_camera));
			return curCameraState;
		}
		// Front closes the camera; closed selects device 0 and opens it as back; back selects
		// device 1 without reopening, since the camera is already open. For example, three calls
		// from front go 0 → 1 → 2 → 0.
		if (curCameraState == cameraStateFront) {
			curCameraState = cameraStateClosed;
			videoLibInterface.closeCamera(true);
		} else if (curCameraState == cameraStateClosed) {
			curCameraState = cameraStateBack;
			videoLibInterface.setCameraDevice(0);
			videoLibInterface.closeCamera(false);
		} else if (curCameraState == cameraStateBack) {
			curCameraState = cameraStateFront;
			videoLibInterface.setCameraDevice(1);
		}
		return curCameraState;
	}

	/**
	 * Unlike toggleCamera, this skips the "ctrl" check and opens the camera for front and back. A
	 * value other than 0, 1 or 2 is stored but sends nothing to the native side.
	 */
	public void setCameraState(int cameraState) {
		curCameraState = cameraState;
		if (cameraState == cameraStateClosed) {
			videoLibInterface.closeCamera(true);
		} else if (cameraState == cameraStateFront) {
			videoLibInterface.setCameraDevice(1);
			videoLibInterface.closeCamera(false);
		} else if (cameraState == cameraStateBack) {
			videoLibInterface.setCameraDevice(0);
			videoLibInterface.closeCamera(false);
		}
	}

	public void closeCamera() {
		setCameraState(cameraStateClosed);
	}

	public boolean muteMicrophone = false;

	public void toggleMicrophone() {
		// In "ctrl" mode a non-manager cannot change the microphone, so muting stays as it was.
		if (!TextUtils.isEmpty(meetingMode) && "ctrl".equals(meetingMode) && !isManager) {
			TaltezaUtil.showToast(renderActivity, renderActivity.getString(R.string.tx_video_render_hint_just_lecturer_can_open_microphone));
			return;
		}
		// The flag holds the intended mute state; closeMicrophone(true) mutes.
		muteMicrophone = !muteMicrophone;
		videoLibInterface.closeMicrophone(muteMicrophone);
	}

	public void openMicrophone() {
		muteMicrophone = false;
		videoLibInterface.closeMicrophone(muteMicrophone);
	}

	public void closeMicrophone() {
		muteMicrophone = true;
		videoLibInterface.closeMicrophone(muteMicrophone);
	}

	public boolean muteSpeaker = false;

	/**
	 * Returns the drawable id for the output button. Bluetooth and wired headsets only toggle
	 * mute. In an audio meeting the speaker cycles unmuted → muted → earpiece → unmuted speaker.
	 * In a video meeting it only toggles mute. Any other output type changes nothing and returns
	 * the plain speaker icon.
	 */
	public int toggleSpeaker(int currentType) {
		if (currentType == AudioUtil.OUTPUT_BLUETOOTH_SCO || currentType == AudioUtil.OUTPUT_BLUETOOTH_A2DP) {
			// Bluetooth
			muteSpeaker = !muteSpeaker;
			videoLibInterface.closeSpeaker(muteSpeaker);
			return muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_bluetooth_c : R.drawable.ic_renderactivity_bottom_oprate_bluetooth_n;
		} else if (currentType == AudioUtil.OUTPUT_WIRED_HEADSET) {
			// Wired headset
			muteSpeaker = !muteSpeaker;
			videoLibInterface.closeSpeaker(muteSpeaker);
			return muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_wiredheadset_c : R.drawable.ic_renderactivity_bottom_oprate_wiredheadset_n;
		} else if (currentType == AudioUtil.OUTPUT_SPEAKER) {
			// Speakerphone; a muted audio meeting switches to the earpiece instead
			if (muteSpeaker && meetingType == MEETING_TYPE_AUDIO) {
				muteSpeaker = false;
				videoLibInterface.closeSpeaker(muteSpeaker);
				AudioUtil.setSpeakerphoneOn(renderActivity, false);
				renderActivity.setCurrentAduioOutputValue(AudioUtil.OUTPUT_EARPIECE);
				return R.drawable.ic_renderactivity_bottom_oprate_telephone_receiver_n;
			} else {
				muteSpeaker = !muteSpeaker;
				videoLibInterface.closeSpeaker(muteSpeaker);
				renderActivity.setCurrentAduioOutputValue(AudioUtil.OUTPUT_SPEAKER);
				return muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_speaker_c
						: R.drawable.ic_renderactivity_bottom_oprate_speaker_n;
			}
		} else if (currentType == AudioUtil.OUTPUT_EARPIECE) {
			// Earpiece: switch back to the speakerphone
			AudioUtil.setSpeakerphoneOn(renderActivity, true);
			muteSpeaker = false;
			videoLibInterface.closeSpeaker(muteSpeaker);
			renderActivity.setCurrentAduioOutputValue(AudioUtil.OUTPUT_SPEAKER);
			return R.drawable.ic_renderactivity_bottom_oprate_speaker_n;
		} else {
			return R.drawable.ic_renderactivity_bottom_oprate_speaker_n;
		}
	}

	public void openSpeaker() {
		muteSpeaker = false;
		videoLibInterface.closeSpeaker(muteSpeaker);
	}

	public void closeSpeaker() {
		muteSpeaker = true;
		videoLibInterface.closeSpeaker(muteSpeaker);
	}

	public ListChoiceDialog recordQualityChoice;

	/** Prepares the record quality dialog and loads the current record state from the server. */
	public void initRecordState() {
	    recordQualityChoice = new ListChoiceDialog(renderActivity);
        ArrayList<ChoiceItemInfo> list = new ArrayList<ChoiceItemInfo>();
        list.add(new ChoiceItemInfo("\u6807\u6e05", "SD"));
        list.add(new ChoiceItemInfo("\u9ad8\u6e05", "HD"));
        recordQualityChoice.addListData(list);
        recordQualityChoice.setOnChoiseListener(new OnItemChoise() {
            @Override
            public void onChoised(ChoiceItemInfo info, int i) {
                // The chosen item's value ("SD" or "HD") becomes the quality of the start command.
                recordQuality = info.value;
                sendRecordCommand("start", new RecordCommandCallbak() {
                    @Override
                    public void onSuccess() {
                        recordState = "start";
                        recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_pause);
                        startFlashRecordDot();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        ServerInfo serverInfo = MyApplication.serverInfo();
        PostParam postParam = new PostParam(serverInfo.serverHttpURL, "search.htm");
        postParam.addParam("ucid", MyApplication.getUserID());
        postParam.addParam("secode", MyApplication.getSessionCode());
        postParam.addParam("bizType", "replay_status");
        postParam.addParam("relateType", groupType);
        postParam.addParam("relateId", meetingID);
        // Restores the record state from the server's replay_status search for this meeting. With
        // an empty or missing list, recordState keeps its current value.
        HttpRequestUtil.sendRequest(renderActivity, 0, postParam, new TaltezaResultHandler() {

            @Override
            public void handleResultByTalteza(HttpResult result) {
                List<DataMaintain> list = JsonUtil.getList(result.jsonResult, "resultList", DataMaintain.class);
                if (list != null && !list.isEmpty()) {
                    DataMaintain dataMaintain = list.get(0);
                    recordId = dataMaintain.dataId;
                    recordQuality = dataMaintain.dataQuality;
                    // A dataStatus that does not parse stays 0 and falls into the default "stop"
                    // branch.
                    int dataStatus = 0;
                    try {
                        dataStatus = Integer.parseInt(dataMaintain.dataStatus);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Status 2 maps to "resume" with a flashing dot, 3 to "pause", and 1 or any
                    // other value to "stop".
                    switch (dataStatus) {
                        case 2:
                            recordState = "resume";
                            recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_pause);
                            startFlashRecordDot();
                            break;
                        case 3:
                            recordState = "pause";
                            recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_n);
                            break;
                        case 1:
                        default:
                            recordState = "stop";
                            recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_n);
                            break;
                    }
                }

            }
        });
    }

    /**
     * Posts one replay_main item with the operation to dataproc.htm. The record icon stays
     * disabled until the response arrives, which blocks repeated taps.
     */
    public void sendRecordCommand(String optType, RecordCommandCallbak callbak) {
        ViewUtil.disable(recordIcon);
        ServerInfo serverInfo = MyApplication.serverInfo();

        PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());

        List<DataMaintain> dataList = new ArrayList<DataMaintain>();
        DataMaintain dataMaintain = new DataMaintain();
        dataMaintain.dataModel = "replay_main";
        dataMaintain.opType = optType;
        // The record id goes out only once known; the first "start" is sent without it.
        if (!TextUtils.isEmpty(recordId)) {
            dataMaintain.dataId = recordId;
        }
        dataMaintain.relateType = groupType;
        // meetingID must hold a number here, because Long.parseLong throws on anything else.
        dataMaintain.relateId = Long.parseLong(meetingID);
        dataMaintain.dataQuality = recordQuality;
        dataMaintain.webcastFlag = 0;

        dataList.add(dataMaintain);

        param.addParam("dataList", JSONArray.toJSONString(dataList));

        HttpRequestUtil.sendRequest(renderActivity, 0, param, new TaltezaResultHandler() {

            @Override
            public void handleResultByTalteza(HttpResult result) {
                ViewUtil.enable(recordIcon);
                result.stopLoading();

                if (!TextUtils.isEmpty(result.jsonResult)) {
                    // The reply's "returnMsg" is itself JSON. It is shown as a toast whether or
                    // not it reports success, and its "success" and "resultCode" keys are read
                    // from it.
                    String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");

                    if (!TextUtils.isEmpty(returnMsg)) {
                        TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);

                        if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                            // The first successful command returns the id of the new record
                            if (TextUtils.isEmpty(recordId)) {
                                recordId = JsonUtil.getValueWithKey(returnMsg, "resultCode");
                            }

                            if (callbak != null) {
                                callbak.onSuccess();
                            }
                            return;
                        }
                    }
                }

                // An empty reply, an empty returnMsg or a success other than "true" all end here.
                if (callbak != null) {
                    callbak.onFailure();
                }
            }
        }, true);
    }

    /**
     * With a null callback, recordState, the icon and the flashing dot stay unchanged; the same
     * holds for pauseRecord and stopRecord.
     */
    public void startRecord() {
        sendRecordCommand("start", null);
    }

    /**
     * onSuccess runs only when the reply's success is "true"; onFailure covers every other reply.
     */
    public interface RecordCommandCallbak {

        void onSuccess();

        void onFailure();
    }

    /** Starts, resumes or pauses recording depending on the current record state. */
    public void toggleRecord() {
        if ("stop".equals(recordState)) {
            // An audio meeting records sound only, so it skips the quality dialog.
            if (meetingType == MeetingHelper.MEETING_TYPE_AUDIO) {
                recordQuality = "SOUND";
                sendRecordCommand("start", new RecordCommandCallbak() {
                    @Override
                    public void onSuccess() {
                        recordState = "start";
                        recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_pause);
                        startFlashRecordDot();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                // The actual start command is sent from the dialog's choice listener set up in
                // initRecordState.
                recordQualityChoice.showAtScreenCenter();

            }
        } else if ("pause".equals(recordState)) {
            sendRecordCommand("resume", new RecordCommandCallbak() {
                @Override
                public void onSuccess() {
                    recordState = "resume";
                    recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_pause);
                    startFlashRecordDot();
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            // Reached for "start" and "resume", so pausing works from either.
            sendRecordCommand("pause", new RecordCommandCallbak() {
                @Override
                public void onSuccess() {
                    recordState = "pause";
                    recordIcon.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_record_n);
                    stopFlashRecordDot();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public void pauseRecord() {
        sendRecordCommand("pause", null);
    }

    public void stopRecord() {
        sendRecordCommand("stop", null);
    }

    public void startFlashRecordDot() {
        dotRecord.setVisibility(View.VISIBLE);
        // Fades from opaque to clear in 500 ms and back, repeating until stopFlashRecordDot clears
        // it: one blink every second.
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        dotRecord.startAnimation(anim);
    }

    public void stopFlashRecordDot() {
        dotRecord.clearAnimation();
        dotRecord.setVisibility(View.GONE);
    }

    public void showHint() {
        // Any call resets the 8-second timer, so repeated poor-reception ticks keep the hint
        // visible.
        if (tvHint.getVisibility() != View.VISIBLE) {
            tvHint.setVisibility(View.VISIBLE);
        }
        // Removing the pending dismiss first means only the latest call's 8 seconds count.
        tvHint.removeCallbacks(dismissHint);
        tvHint.postDelayed(dismissHint, 8000);
    }

    /**
     * Set in onRenderActivityDestroy; it stops a pending rejoin and the late start of the
     * heartbeat.
     */
    public boolean isDestroy = false;
    /**
     * Read from the intent's "moderatorFlag" extra, default 0.
     */
    public Integer moderatorFlag;
    /**
     * Empty until restored by initRecordState or returned by the first successful record command.
     */
    public String recordId;

    public void onRenderActivityPause() {

    }

	public void onRenderActivityResume() {

	}

	/**
	 * The flag is set first so pending handler work and start callbacks see it. Then the leave
	 * message goes out, the receiver is unregistered and the heartbeat's traffic text is cleared.
	 */
	public void onRenderActivityDestroy() {
	    isDestroy = true;
	    notifyServerStopMeeting();
	    ReceiverUtil.unRegistReceiver(offlineReJoin);
	    MyApplication.getInstance().realTimeTrafficView.clearAppend();
	}
}

/*
 * Runs the in-conference video screen: it builds a two-page control bar, joins the meeting through
 * MeetingHelper, and reacts to video engine events in handleVidyoOutEvent. The join happens
 * directly, as a guest, or after looking the meeting up by invite code over HTTP. Button clicks,
 * host broadcast messages and engine callbacks update the shared MeetingHelper state (mute flags,
 * force-close flags, camera state) and then repaint the matching button icon. A Handler keyed by
 * small integer codes defers panel hiding, participant refreshes and the share-dot blink.
 * Broadcast receivers are registered only between onResume and onPause, and onDestroy deletes this
 * meeting's general chat messages on a worker thread.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.talteza.android.framework.vidyo.core.BaseVidyoRenderFragmentActivity;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.dialog.CallThirdpartyWindow;
import com.talteza.android.videoconference.base.dialog.ChatWindow;
import com.talteza.android.videoconference.base.dialog.DtmfKeyBoardWindow;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.ListParticipatorWindow;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.PaintBoardWindow;
import com.talteza.android.videoconference.base.dialog.RenderActivityTeachDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.adapter.SimpleViewPagerAdapter;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.ConnectionChangeReceiver;
import talteza.android.library.receiver.IConnectionChangeListener;
import talteza.android.library.utils.AudioUtil;
import talteza.android.library.utils.DensityUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.TimerTextView;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

/**
 * Screen shown while a conference runs. The inherited base class supplies the render view and the
 * engine interfaces reached through getVidyoInterface() and getVideoInterface(); this subclass
 * supplies the layout ids, the control logic and the reactions to engine events. As an
 * IConnectionChangeListener it also leaves the meeting when the network drops.
 */
public class RenderActivity extends BaseVidyoRenderFragmentActivity implements IConnectionChangeListener {
	/**
	 * Created in onCreateActivity before initControlPanelView, which reads its meetingName,
	 * isManager, joinByGuest and meetingType; callbacks that can arrive earlier check it for null
	 * first.
	 */
	private MeetingHelper meetingHelper = null;
	/**
	 * Started on the join-success event (-1005) and stopped in onDestroy, so it counts time spent
	 * inside the meeting.
	 */
	private TimerTextView timerTextView = null;
	private ViewPager viewPager;
	/**
	 * Page indicators: selecting page 0 colours indicator1 with the theme blue, and any other page
	 * colours indicator2 instead.
	 */
	private View indicator1, indicator2;
	// Animation
	private Animation fadeInAnimation, fadeOutAnimation;
	/**
	 * Badge views inside the pager pages; dotChat appears when a chat message arrives while the
	 * chat window is closed, and is hidden whenever the chat button is pressed.
	 */
	public TextView dotVideoDock;
	public TextView dotShareDock;
	public View dotChat;
	public View dotRecord;
	/**
	 * Only created for video meetings whose tutorial flag is not yet set, so every use checks it
	 * for null.
	 */
	private RenderActivityTeachDialog teachDialog;
	private ListChoiceDialog videoPreferenceChoiceDialog;
	// Global variables
	boolean isLock;// 会议锁定
	/**
	 * Set to true right before finish() on hang-up, confirmed back-press, server-ended meeting and
	 * the engine's meeting-ended event; invite cancellation and network loss leave it false.
	 */
	boolean isNormalExit;// 正常结束
	/**
	 * Guards the one-time switch into preview mode. It is set either on join with the camera on,
	 * or on the first camera toggle that does not close the camera.
	 */
	boolean setSelfViewMode;

	/**
	 * Only created in developer mode, so the whiteboard click checks it for null.
	 */
	private PaintBoardWindow paintBoardWindow;

	private DtmfKeyBoardWindow dtmfKeyBoardWindow;

	@Override
	protected int setRenderViewContainer() {
		return R.id.render_view_container;
	}

	@Override
	protected int setCustomLayout() {
		return R.layout.activity_render;
	}

	/**
	 * The init dialog is shown only while joinCount is still 0, that is, before any join. It is
	 * dismissed on join success, on destroy, or when the invite-code lookup fails.
	 */
	@Override
	public void onAttachedToWindow() {
		if (joinCount == 0) {
			meetingHelper.showInitDialog();
		}
	}

	/**
	 * Index 0 holds the secondary page (participants, chat, record, hands-up, lock, password) and
	 * index 1 the primary page (microphone, camera, speaker, share, video dock, quality).
	 */
	private ArrayList<View> pagerViews = new ArrayList<View>();
	/**
	 * Shared click handler for the control buttons, dispatching on view id. Buttons blocked by the
	 * host's force-close flags only toast and leave both the state and the icon untouched.
	 */
	private View.OnClickListener bottomClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_bottom_oprate_quality) {
				getVidyoInterface().showConfParticipantName(true);
			} else if (v.getId() == R.id.tv_bottom_oprate_video) {
				// 判断是否强制关闭摄像头，是的话，仅提示开启权限已被主持人关闭，不该相关界面
				if (meetingHelper.forceCloseCamera) {
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_force_close_camera));
					return;
				}
				// toggleCamera returns the new camera state. The first time it is anything other
				// than closed, preview mode is enabled; later toggles skip that because
				// setSelfViewMode is already true.
				int toggleCameraResult = meetingHelper.toggleCamera();
				if (toggleCameraResult != meetingHelper.cameraStateClosed && !setSelfViewMode) {
					getVidyoInterface().setPreviewModeON(true);
					// Loopback policy 2 is used when the "enableSelfView" preference is checked,
					// otherwise 1; the same rule is applied on join.
					getVideoInterface().setSelfViewLoopbackPolicy(PreferenceUtil.getSimpleCheckValue("enableSelfView") ? 2 : 1);
					setSelfViewMode = true;
				}
				changeCameraControlIconState();
			} else if (v.getId() == R.id.tv_bottom_oprate_microphone) {
				// 判断是否强制关闭麦克风，是的话，仅提示开启权限已被主持人关闭，不该相关界面
				if (meetingHelper.forceCloseMic) {
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_force_close_mic));
					return;
				}
				// After toggling, the icon is chosen from the updated muteMicrophone flag: the _c
				// drawable when muted, the _n drawable otherwise.
				meetingHelper.toggleMicrophone();
				v.setBackgroundResource(meetingHelper.muteMicrophone ? R.drawable.ic_renderactivity_bottom_oprate_microphone_c : R.drawable.ic_renderactivity_bottom_oprate_microphone_n);
			} else if (v.getId() == R.id.tv_bottom_oprate_speaker) {
				// 判断是否强制关闭扬声器，是的话，仅提示开启权限已被主持人关闭，不该相关界面
				if (meetingHelper.forceCloseSpeaker) {
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_force_close_speaker));
					return;
				}
				// toggleSpeaker receives the current output type and returns a drawable id
				// directly, so the icon can reflect earpiece, headset or bluetooth as well as
				// mute.
				int toggleSpeakerResult = meetingHelper.toggleSpeaker(getCurrentAudioOutputType());
				v.setBackgroundResource(toggleSpeakerResult);
			} else if (v.getId() == R.id.layout_share_dock) {
				getVidyoInterface().toggleApplicationDock();
				// Pressing share stops the endless blink started by showShareDot. The fade-out
				// listener is cleared first so its end callback cannot restart the set after the
				// cancel.
				if (shareBtnAnim != null) {
					fadeOutAnimation.setAnimationListener(null);
					shareBtnAnim.cancel();
				}
			} else if (v.getId() == R.id.layout_video_dock) {
				getVidyoInterface().toggleVideoDock();
			} else if (v.getId() == R.id.tv_bottom_oprate_participants) {
				// Both the participants and chat buttons toggle their window: a second press
				// dismisses a window that is already shown.
				if (participatorWindow.isShow()) {
					participatorWindow.dismiss();
				} else {
					participatorWindow.showAtScreenCenter();
				}
			} else if (v.getId() == R.id.tv_bottom_oprate_chat) {
				if (chatWindow.isShow()) {
					chatWindow.dismiss();
				} else {
					chatWindow.showAtScreenCenter();
				}
				// 收起聊天界面要更改一号位底部消息小红点状态
				dotChat.setVisibility(View.GONE);
			} else if (v.getId() == R.id.tv_bottom_oprate_record) {
				// Recording is refused only when user details exist and replayFlag is not 1; with
				// no user details loaded the toggle goes ahead.
				if (MyApplication.getUserDetailInfo() != null && 1 != MyApplication.getUserDetailInfo().replayFlag) {
					TaltezaUtil.showToastFunctionDisable(RenderActivity.this);
					return;
				}
				meetingHelper.toggleRecord();
			} else if (v.getId() == R.id.tv_bottom_oprate_hands_up) {
				TaltezaUtil.showToastDeveloping(RenderActivity.this);
			} else if (v.getId() == R.id.tv_bottom_oprate_lock) {
				// lockMeeting receives the value from before the flip. The instruction sent to
				// other clients must match, character for character, the code the system message
				// receiver compares against.
				if (isLock) {
					TaltezaUtil.lockMeeting(isLock, meetingHelper, v.getContext());
					isLock = false;
					meetingHelper.sendMeetingControlInstruct("e_meeting_control_lock_false ");
					opLock.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_meeting_unlock);
				} else {
					TaltezaUtil.lockMeeting(isLock, meetingHelper, v.getContext());
					isLock = true;
					meetingHelper.sendMeetingControlInstruct("e_meeting_control_lock_true");
					opLock.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_meeting_lock);
				}
			} else if (v.getId() == R.id.tv_hangup) {
				// A manager gets the manager exit dialog instead of leaving at once; anyone else
				// exits, marks a normal exit and finishes immediately.
				if (meetingHelper.isManager) {
					meetingHelper.managerExitDialog.showAtScreenCenter(getVideoView());
				} else {
					exitConference();
					isNormalExit = true;
					finish();
				}
			} else if (v.getId() == R.id.tv_bottom_oprate_password) {
				// The activity is handed to the keypad before every show.
				dtmfKeyBoardWindow.setActivity(RenderActivity.this);
				dtmfKeyBoardWindow.showAtScreenCenter();
			} else if (v.getId() == R.id.iv_video_preference) {
				videoPreferenceChoiceDialog.showAtScreenCenter(getVideoView());
			}
		}
	};

	// 两个触点按下时的坐标
	private int[][] xys = {{0, 0}, {0, 0}};
	/**
	 * Two-finger tap state: xys keeps each pointer's down position, isActionUp whether each
	 * pointer has lifted, isDoubleFinger whether a second pointer joined, and isMoved whether the
	 * first pointer drifted.
	 */
	private boolean[] isActionUp = {true, true};
	private boolean isDoubleFinger = false;
	private boolean isMoved = false;

	/**
	 * Toggles the control panel on a two-finger tap. A first-pointer down resets the gesture, a
	 * second-pointer down marks it as two-finger, and moves of the first pointer beyond 50 px on
	 * either axis cancel it. The panel toggles when the last of the two pointers lifts;
	 * single-finger touches never toggle it here.
	 */
	@Override
	protected void onVideoViewTouchEvent(int pointerIndex, int action, int x, int y) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (pointerIndex == 0) {
					isMoved = false;
					xys[0][0] = x;
					xys[0][1] = y;
					isActionUp[0] = false;
					isDoubleFinger = false;
				}
				if (pointerIndex == 1) {
					xys[1][0] = x;
					xys[1][1] = y;
					isActionUp[1] = false;
					isDoubleFinger = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDoubleFinger) {
					return;
				}
				int fromX = xys[0][0];
				int fromY = xys[0][1];
				// For a start at (100, 100), a move to (140, 160) exceeds 50 on y, so isMoved
				// becomes true and the later lift is ignored. A move to (140, 140) keeps the tap
				// valid.
				if (pointerIndex == 0 && (Math.abs(fromX - x) > 50 || Math.abs(fromY - y) > 50)) {
					isMoved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!isDoubleFinger || isMoved) {
					return;
				}
				if (pointerIndex == 0) {
					isMoved = false;
					// Whichever pointer lifts second performs the toggle. If pointer 1 lifts
					// first, isActionUp[0] is still false, so only the later lift of pointer 0
					// toggles.
					if (isActionUp[1]) {
						toggleControlPanel();
					}
					isActionUp[0] = true;
				} else if (pointerIndex == 1) {
					isMoved = false;
					if (isActionUp[0]) {
						toggleControlPanel();
					}
					isActionUp[1] = true;
				}
				break;
		}

	}

	/**
	 * Time of the last panel toggle, used to ignore toggles closer together than 100 ms.
	 */
	private long toggleTime = 0;

	/**
	 * The visibility of the top bar decides the direction. A toggle within 100 ms of the previous
	 * one is dropped, so two triggers for the same gesture (for example at t=1000 and t=1050) flip
	 * the panel only once.
	 */
	private void toggleControlPanel() {
		if (System.currentTimeMillis() - toggleTime < 100) {
			return;
		}
		if (layoutTopOprate.getVisibility() == View.VISIBLE) {
			dismissControlPanel();
		} else {
			showControlPanel();
		}
		toggleTime = System.currentTimeMillis();
	}

	/**
	 * Root of the render layout. It is also used to post the delayed exit in onConnectionChanged.
	 */
	public View controlPanel;
	private View layoutTopOprate;
	public View opMicrophone;
	public View opCamera;
	public View opSpeaker;
	public View opShareDock;
	public View opShareIcon;
	public View opVideoDock;
	public View opQuality;
	public View opParticipants;
	public View opChat;
	public View opRecord;
	public View opHandsUp;
	public View opLock;
	public View opPass;

	/**
	 * Created in initControlPanelView and cross-linked with chatWindow and callThirdpartyWindow so
	 * each window can reach the others.
	 */
	private ListParticipatorWindow participatorWindow;

	private ChatWindow chatWindow;

	public int shareNum = 0;

	/**
	 * Time of the last accepted showShareDot call; further calls within 600 ms are ignored.
	 */
	private long showTime = 0;

	private CallThirdpartyWindow callThirdpartyWindow;

	/**
	 * Fade-in followed by fade-out, applied to the share icon; null until the first showShareDot.
	 */
	private AnimationSet shareBtnAnim;
	/**
	 * Registered for "action.talteza.system.message" in onResume and removed in onPause. It
	 * applies host control commands by setting the force-close flags that the button handler
	 * checks, then updates the icons.
	 */
	BroadcastReceiver systemMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (("action.talteza.system.message").equals(intent.getAction())) {
				MessageParam msgEntity = (MessageParam) intent.getSerializableExtra("msgEntity");
				if (msgEntity == null) {
					return;
				}
				String msgCode = msgEntity.msgCode;
				if ("e_meeting_control_ended".equals(msgCode)) {// 结束会议
					// The end command is honoured only when this screen has a meeting id and it
					// equals the message's target group, so commands for other meetings are
					// ignored.
					if (!TextUtils.isEmpty(meetingHelper.meetingID) && meetingHelper.meetingID.equals(msgEntity.toGroupId)) {
						TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_finish_meeting));
						exitConference();
						isNormalExit = true;
						finish();
					}
				} else if ("e_meeting_control_mic_close".equals(msgCode)) {// 关闭麦克风
					// The force flag is set before closing, so any later microphone click only
					// shows a toast until the matching open command clears it.
					meetingHelper.forceCloseMic = true;
					meetingHelper.closeMicrophone();
					opMicrophone.setBackgroundResource(meetingHelper.muteMicrophone ? R.drawable.ic_renderactivity_bottom_oprate_microphone_c : R.drawable.ic_renderactivity_bottom_oprate_microphone_n);
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_close_mic));
				} else if ("e_meeting_control_video_close".equals(msgCode) && !meetingHelper.isAudioMode()) {// 关闭摄像头
					meetingHelper.forceCloseCamera = true;
					meetingHelper.setCameraState(meetingHelper.cameraStateClosed);
					changeCameraControlIconState();
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_close_camera));
				} else if ("e_meeting_control_speaker_close".equals(msgCode)) {// 关闭扬声器
					meetingHelper.forceCloseSpeaker = true;
					meetingHelper.closeSpeaker();
					opSpeaker.setBackgroundResource(meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_speaker_c : R.drawable.ic_renderactivity_bottom_oprate_speaker_n);
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_close_speaker));
				}
				// 监听主持人开启权限
				else if ("e_meeting_control_lock_true".equals(msgCode)) {// 锁定会议
					// Lock state pushed by the host only changes the icon and isLock; it sends no
					// instruction back.
					opLock.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_meeting_lock);
					isLock = true;
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_meeting_render_manager_lock));
				} else if ("e_meeting_control_mic_open".equals(msgCode)) {// 开启麦克风
					meetingHelper.forceCloseMic = false;
					meetingHelper.openMicrophone();
					opMicrophone.setBackgroundResource(meetingHelper.muteMicrophone ? R.drawable.ic_renderactivity_bottom_oprate_microphone_c : R.drawable.ic_renderactivity_bottom_oprate_microphone_n);
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_open_mic));
				} else if ("e_meeting_control_video_open".equals(msgCode) && !meetingHelper.isAudioMode()) {// 开启摄像头
					meetingHelper.forceCloseCamera = false;
					meetingHelper.setCameraState(meetingHelper.cameraStateFront);
					changeCameraControlIconState();
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_open_camera));
				} else if ("e_meeting_control_speaker_open".equals(msgCode)) {// 开启扬声器
					meetingHelper.forceCloseSpeaker = false;
					meetingHelper.openSpeaker();
					opSpeaker.setBackgroundResource(meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_speaker_c : R.drawable.ic_renderactivity_bottom_oprate_speaker_n);
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_manager_open_speaker));
				} else if ("e_meeting_control_lock_false ".equals(msgCode)) {// 取消锁定会议
					opLock.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_meeting_unlock);
					isLock = false;
					TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_meeting_render_manager_unlock));
				}
			}
		}
	};
	/**
	 * Feeds new chat messages to the chat window, reveals the control panel, shows the chat badge
	 * when the window is closed, and switches to page 0, where the chat button lives.
	 */
	private BaseBroadcastReceiver chatReceiver = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.talteza.system.newmessage";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (("action.talteza.system.newmessage").equals(intent.getAction())) {
				// 聊天
				MessageParam entity = (MessageParam) intent.getSerializableExtra("msgInfo");
				if (chatWindow != null) {
					chatWindow.onMsgReceived(entity);
				}
				showControlPanel();
				// 红点提示
				if (chatWindow != null) {
					if (!chatWindow.isShow()) {
						dotChat.setVisibility(View.VISIBLE);
					}
				}
				viewPager.setCurrentItem(0);
			}
		}
	};
	// 主持人取消会议->会议取消->退出视频界面
	private BaseBroadcastReceiver cancelMsgReceiver = new BaseBroadcastReceiver() {

		// Listens on the same action as systemMsgReceiver, so both receive each system message.
		// This one only leaves the meeting when the message's invite code and this meeting's
		// invite code are both non-empty and equal.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (("action.talteza.system.message").equals(intent.getAction())) {
				MessageParam msgEntity = (MessageParam) intent.getSerializableExtra("msgEntity");
				if (msgEntity == null) {
					return;
				}
				// 取消的邀请码与当前邀请码是否为空或者邀请码是否是当前会议的
				if (TextUtils.isEmpty(msgEntity.getInvitCode())) {
					return;
				}
				if (TextUtils.isEmpty(meetingHelper.inviteCode)) {
					return;
				}
				String msgCode = msgEntity.msgCode;
				if ("e_meeting_invite_cancel".equals(msgCode)) {// 取消会议邀请
					if (msgEntity.getInvitCode().equals(meetingHelper.inviteCode)) {
						TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_invit_canceled));
						// Unlike the other exits, this path leaves isNormalExit false.
						exitConference();
						finish();
					}
				}
			}
		}

		@Override
		protected String setActionString() {
			return "action.talteza.system.message";
		}
	};

	/**
	 * Shows the top bar, the pager, both indicators and its container, then the inherited bottom
	 * menu bar; dismissControlPanel hides the same set.
	 */
	public void showControlPanel() {
		layoutTopOprate.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		indicator1.setVisibility(View.VISIBLE);
		indicator2.setVisibility(View.VISIBLE);
		ViewUtil.visiable(RenderActivity.this, R.id.layout_vp_container);

		showBottomMenuBar();
	}

	public void dismissControlPanel() {
		layoutTopOprate.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		indicator1.setVisibility(View.GONE);
		indicator2.setVisibility(View.GONE);
		ViewUtil.gone(RenderActivity.this, R.id.layout_vp_container);

		dismissBottomMenuBar();
	}

	public void showVideoDockDot() {
		dotVideoDock.setVisibility(View.VISIBLE);
	}

	public void dismissVideoDockDot() {
		dotVideoDock.setVisibility(View.GONE);
	}

	/**
	 * Makes the share icon blink and opens the panel so the blink can be seen. The set fades in
	 * over 0–800 ms and out over 800–1600 ms, and the fade-out's end restarts it, so it loops
	 * until the share button cancels it. Calls within 600 ms of the last accepted one are dropped.
	 */
	public void showShareDot() {
		if (System.currentTimeMillis() - showTime <= 600) {
			return;
		}
		showTime = System.currentTimeMillis();
		if (shareBtnAnim == null) {
			shareBtnAnim = new AnimationSet(true);
			fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setDuration(800);
			fadeInAnimation.setFillEnabled(true);
			fadeInAnimation.setFillAfter(true);
			shareBtnAnim.addAnimation(fadeInAnimation);

			fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(800);
			fadeOutAnimation.setStartOffset(800);
			fadeOutAnimation.setFillEnabled(true);
			fadeOutAnimation.setFillAfter(true);
			shareBtnAnim.addAnimation(fadeOutAnimation);
		}
		// The listener is attached again on every call because the share click clears it to stop
		// the loop.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareBtnAnim.startNow();
			}
		});
		opShareIcon.startAnimation(shareBtnAnim);

		showControlPanel();
	}

	/**
	 * Front and back camera states share the same active icon; only the closed state shows the _c
	 * icon.
	 */
	private void changeCameraControlIconState() {
		int bgResource = -1;
		if (meetingHelper.curCameraState == meetingHelper.cameraStateFront) {
			bgResource = R.drawable.ic_renderactivity_bottom_oprate_video_s;
		} else if (meetingHelper.curCameraState == meetingHelper.cameraStateClosed) {
			bgResource = R.drawable.ic_renderactivity_bottom_oprate_video_c;
		} else if (meetingHelper.curCameraState == meetingHelper.cameraStateBack) {
			bgResource = R.drawable.ic_renderactivity_bottom_oprate_video_s;
		}
		opCamera.setBackgroundResource(bgResource);

	}

	/**
	 * 依次关闭参与者窗口和聊天窗口，否则弹出退出确认
	 */
	@Override
	public void onBackPressed() {
		// 正在教学模式,按教学规律,不能退出界面
		if (teachDialog != null && teachDialog.inTeachMode) {
			return;
		}

		// Back presses close the open windows first: participants (together with chat) and then
		// chat alone. Only when neither is open does it offer to leave: the manager exit dialog in
		// invite manager mode, otherwise a confirmation dialog whose close button exits.
		if (participatorWindow != null && participatorWindow.isShow()) {
			participatorWindow.dismiss();
			if (chatWindow.isShow()) {
				chatWindow.dismiss();
			}
			return;
		} else if (participatorWindow != null && chatWindow.isShow()) {
			chatWindow.dismiss();
			return;
		} else if (meetingHelper.inviteManagerMode) {
			meetingHelper.managerExitDialog.showAtScreenCenter(getVideoView());
		} else {
			final TaltezaMessageDialog msgDialog = new TaltezaMessageDialog(RenderActivity.this);
			msgDialog
					.setTitle(getString(R.string.tx_hint))
					.setContentText(getString(R.string.tx_dialog_are_you_sure_exit_video_interface))
					.setBottomBtn(getString(R.string.tx_close), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							exitConference();
							isNormalExit = true;
							finish();
						}
					}, getString(R.string.tx_point_wrong)).showAtScreenCenter();
		}
	}

	/**
	 * The engine reports the microphone state and the helper keeps the inverse as its mute flag.
	 * Icon choices and the rejoin restore read that flag.
	 */
	@Override
	protected void onMicrophoneStateChanged(boolean enabled) {
		meetingHelper.muteMicrophone = !enabled;
	}

	@Override
	protected void onSpeakerStateChanged(boolean enabled) {
		meetingHelper.muteSpeaker = !enabled;
	}

	/**
	 * Can fire before onCreateActivity has created the helper, hence the null check. Bluetooth,
	 * wired headset, speaker and earpiece each get their own icon pair, and unknown device types
	 * fall back to the normal speaker icon.
	 */
	@Override
	protected void onAudioOutputChanged(int deviceType) {
		if (meetingHelper == null) {
			return;
		}
		int iconResource = R.drawable.ic_renderactivity_bottom_oprate_speaker_n;
		if (deviceType == AudioUtil.OUTPUT_BLUETOOTH_SCO || deviceType == AudioUtil.OUTPUT_BLUETOOTH_A2DP) {
			iconResource = meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_bluetooth_c : R.drawable.ic_renderactivity_bottom_oprate_bluetooth_n;
		} else if (deviceType == AudioUtil.OUTPUT_WIRED_HEADSET) {
			iconResource = meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_wiredheadset_c : R.drawable.ic_renderactivity_bottom_oprate_wiredheadset_n;
		} else if (deviceType == AudioUtil.OUTPUT_SPEAKER) {
			iconResource = meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_speaker_c : R.drawable.ic_renderactivity_bottom_oprate_speaker_n;
		} else if (deviceType == AudioUtil.OUTPUT_EARPIECE) {
			// An unmuted earpiece shows the telephone-receiver icon, while a muted one shows the
			// closed speaker icon.
			iconResource = meetingHelper.muteSpeaker ? R.drawable.ic_renderactivity_bottom_oprate_speaker_c : R.drawable.ic_renderactivity_bottom_oprate_telephone_receiver_n;

		}
		opSpeaker.setBackgroundResource(iconResource);
	}

	/**
	 * Dispatches engine events: join failure, join success, the -1012 event family whose code is
	 * in event.params, and meeting end.
	 */
	@Override
	protected void handleVidyoOutEvent(VidyoEvent event) {
		switch (event.event) {
			case -1007:// 加入会议失败
				TaltezaUtil.showToast(RenderActivity.this, getString(R.string.tx_video_render_join_conference_failed));
				// Finishing is delayed 2 s so the failure toast is visible before the screen
				// closes.
				handler.postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 2000L);

				break;
			case -1005:// 加入会议成功
				TaltezaUtil.recordRuntimeLogByUser("加入会议成功" + meetingHelper.meetingID);
				// 开启会议计时器
				if (timerTextView != null) {
					timerTextView.startTime();
				}
				meetingHelper.dismissInitDialog();
				// 通知服务器加入会议成功
				meetingHelper.notifyServerStartMeeting();
				// In video meetings the panel hides itself 3 s after joining, through the
				// dismissControlPanel runnable and handler message 1.
				if (meetingHelper.meetingType == MeetingHelper.MEETING_TYPE_VIDEO) {
					handler.postDelayed(dismissControlPanel, 3000);
				}
				// 如果设置了自动静音，进入会议界面就静音
				if (PreferenceUtil.getSimpleCheckValue("inRenderActivityAutoMuteAudio")) {
					meetingHelper.muteMicrophone = true;
					getVideoInterface().closeMicrophone(true);
					opMicrophone.setBackgroundResource(meetingHelper.muteMicrophone ? R.drawable.ic_renderactivity_bottom_oprate_microphone_c : R.drawable.ic_renderactivity_bottom_oprate_microphone_n);
				}
				// 根据配置决定摄像头默认状态
				String defaultCamState = PreferenceUtil.getSimpleRadioValue("cameraDefaultState");
				// With no saved preference, accounts whose capability string contains
				// "rear_camera_open" default to "2" (back camera), and that choice is saved; every
				// other case uses "1" (front) without saving. "0" then closes the camera, "1"
				// selects the front camera and any other value the back camera.
				if (defaultCamState == null) {
					LoginInfo acctInfo = AppConfig.getInstance().getAcctInfo();
					if (acctInfo != null) {
						String caps = acctInfo.haveParamsStr();
						if (caps != null && caps.indexOf("rear_camera_open") != -1) {
							PreferenceUtil.setSimpleRadioValue("cameraDefaultState", "2");
							defaultCamState = "2";
						} else {
							defaultCamState = "1";
						}
					} else {
						defaultCamState = "1";
					}
				}
				if ("0".equals(defaultCamState)) {
					meetingHelper.setCameraState(meetingHelper.cameraStateClosed);
					changeCameraControlIconState();
				} else {
					getVidyoInterface().setPreviewModeON(true);
					getVideoInterface().setSelfViewLoopbackPolicy(PreferenceUtil.getSimpleCheckValue("enableSelfView") ? 2 : 1);
					setSelfViewMode = true;
					meetingHelper.setCameraState("1".equals(defaultCamState) ? meetingHelper.cameraStateFront : meetingHelper.cameraStateBack);
					changeCameraControlIconState();
				}
				// 设置摄像头自动旋转状态
				int camOrientation = -1;
				// An empty or non-numeric orientation preference leaves camOrientation at -1, and
				// setOrientation is skipped.
				String camOrientationStr = PreferenceUtil.getSimpleRadioValue("cameraOrientation");
				try {
					if (!TextUtils.isEmpty(camOrientationStr)) {
						camOrientation = Integer.parseInt(camOrientationStr);
					}
				} catch (NumberFormatException e) {}
				if (-1 != camOrientation) {
					setOrientation(camOrientation);
				}

				// On a rejoin (joinCount above 1) the engine's microphone and speaker are reset to
				// the mute flags kept from the earlier session.
				if (joinCount > 1) {
					getVideoInterface().closeMicrophone(meetingHelper.muteMicrophone);
					getVideoInterface().closeSpeaker(meetingHelper.muteSpeaker);
				}

				// Audio meetings close the local camera, keep the panel visible and remove the
				// pager's touch listener.
				if (meetingHelper.meetingType == MeetingHelper.MEETING_TYPE_AUDIO) {
					// 关闭本地摄像机
					getVidyoInterface().closeCamera(true);
					showControlPanel();
					viewPager.setOnTouchListener(null);
				}

				if (participatorWindow != null) {
					participatorWindow.refreshParticipator();
				}

				// The tutorial shows only while its shared-preferences flag is unset and the
				// dialog exists, which is true only for video meetings.
				if (!AppSharedPreferences.getInstance().isFlagTrue("isRenderActivityTeachDialogShowed")) {
					if (teachDialog != null) {
						teachDialog.showAtScreenCenter();
					}
				}

				//如果是被控会议，进入会议室后自动静音麦克风
				if (!TextUtils.isEmpty(meetingHelper.meetingMode) && "ctrl".equals(meetingHelper.meetingMode)) {
					// In "ctrl" mode only non-managers are muted on entry; they also get
					// setTileNum(1), and the microphone icon is forced to its closed drawable.
					if(!meetingHelper.isManager){
						meetingHelper.closeMicrophone();
						opMicrophone.setBackgroundResource(R.drawable.ic_renderactivity_bottom_oprate_microphone_c);
						getVideoInterface().setTileNum(1);
					}
				}
				break;
			case -1012:
				try {
					// The params cast can fail with a ClassCastException or NullPointerException;
					// the catch logs it and drops the event.
					int eventType = (Integer) event.params;
					if (eventType == 1600) {
						// Codes 1600 and 1602 schedule handler message 4 (the share-dot blink) 1.5
						// s later. In video meetings nothing else happens; in other meetings the
						// audio image and the video streams are switched.
						handler.sendEmptyMessageDelayed(4,1500L);
						if (meetingHelper.meetingType == MeetingHelper.MEETING_TYPE_VIDEO) {
							return;
						}
						ViewUtil.gone(this, R.id.iv_audio_img);
						getVidyoInterface().enableAllVideoStreams();
						setVideoViewVisible();
					} else if (eventType == 1601) {
						if (meetingHelper.meetingType == MeetingHelper.MEETING_TYPE_VIDEO) {
							return;
						}
						ViewUtil.visiable(this, R.id.iv_audio_img);
						getVidyoInterface().disableAllVideoStreams();
						setVideoViewInvisible();
					} else if (eventType == 1602) {
						handler.sendEmptyMessageDelayed(4,1500L);
						if (meetingHelper.meetingType == MeetingHelper.MEETING_TYPE_VIDEO) {
							return;
						}
						ViewUtil.visiable(this, R.id.iv_audio_img);
						getVidyoInterface().disableAllVideoStreams();
						setVideoViewInvisible();
					} else if (eventType == 1202) {// 刷新参与者列表
						// The participant list is refreshed through handler message 2 after a 2 s
						// delay.
						handler.sendEmptyMessageDelayed(2,2000L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -1006:// 会议结束
				// isDestroy is set by finish() and onDestroy, so a meeting-end event that arrives
				// while the screen is already closing does not notify the server a second time.
				if(meetingHelper.isDestroy){
					return;
				}
				isNormalExit = true;
				meetingHelper.notifyServerStopMeeting();
				finish();
				break;
		}
	}

	/**
	 * Posted with a delay after joining; it goes through handler message 1 so the hide runs in the
	 * handler's switch.
	 */
	private Runnable dismissControlPanel = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Message codes: 0 shows the panel, 1 hides the panel, 2 refreshes participants, 3 finishes,
	 * 4 starts the share dot.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is built during field initialisation with the no-argument constructor,
			// so it uses the Looper of the thread constructing the activity, and the view work
			// below runs there.
			switch (msg.what) {
				case 0:
					showControlPanel();
					break;
				case 1:
					dismissControlPanel();
					break;
				case 2:
					if (participatorWindow != null) {
					participatorWindow.refreshParticipator();
					}
					break;
				case 3:
					finish();
					break;
				case 4:
					showShareDot();
					break;
			}
		}
	};

	/**
	 * The open windows are resized for the new orientation before the base class handles the
	 * change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (participatorWindow != null) {
			participatorWindow.setContainerWidthHeight(newConfig.orientation);
		}
		if (chatWindow != null) {
			chatWindow.setContainerWidthHeight(newConfig.orientation);
		}
		if (callThirdpartyWindow != null) {
			callThirdpartyWindow.setContainerWidthHeight(newConfig.orientation);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConnectionChanged(boolean state) {
		// 网络不可用时退出视频界面
		if (!state) {
			// After losing the network it waits 2 s, then toasts, leaves the conference and
			// finishes; the posted task is not cancelled if the connection comes back within that
			// time.
			controlPanel.postDelayed(new Runnable() {
				public void run() {
					TaltezaUtil.showToast(RenderActivity.this, "您当前网络不可用，请检查网络");
					exitConference();
					finish();
				}
			}, 2000L);
		}
	}

	/**
	 * Marks the helper as destroyed right after finishing so later engine events such as -1006 are
	 * ignored.
	 */
	@Override
	public void finish() {
		super.finish();
		meetingHelper.isDestroy = true;
	}

	/**
	 * Applies the window preferences (full screen, portrait for "1" or landscape for "2") before
	 * any view work. It then creates the helper, builds the controls and chooses a join path:
	 * invite codes of type msg_system join at once, other invite codes are looked up over HTTP
	 * first, and with no invite code the join is direct.
	 */
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		ConnectionChangeReceiver.registerListenerContainer(this.getClass().getCanonicalName());
		// 根据配置决定界面是否全屏
		if (PreferenceUtil.getSimpleCheckValue("fullScreenInRenderInterface")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 根据配置，该界面是否是固定横屏或竖屏
		if ("1".equals(PreferenceUtil.getSimpleRadioValue("activityOrientation"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("2".equals(PreferenceUtil.getSimpleRadioValue("activityOrientation"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		TaltezaUtil.recordRuntimeLogByUser("进入视频界面");
		// The helper must exist before initControlPanelView, which reads its fields and hands it
		// to the windows.
		meetingHelper = new MeetingHelper(this);
		initControlPanelView();
		meetingHelper.initRecordState();
		// 是否是受邀会议->获取邀请码的会议详细信息->加入会议
		if (!TextUtils.isEmpty(meetingHelper.inviteCode)) {
			// For system-message invites the helper already holds the meeting data, so the windows
			// get the helper and the join starts without a lookup.
			if ("msg_system".equals(meetingHelper.msgType)) {
				if (chatWindow != null) {
					chatWindow.setMeetingHelper(meetingHelper);
				}
				if (participatorWindow != null) {
					participatorWindow.setMeetingHelper(meetingHelper);
				}
				if (meetingHelper.joinByGuest) {
					joinByGuest();
				} else {
					meetingHelper.requestJoinConference();
				}
			} else {
				// 根据邀请码获取会议信息
				PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
				param.addParam("ucid", MyApplication.getUserID());
				param.addParam("secode", MyApplication.getSessionCode());
				param.addParam("bizType", "meeting_query_by_invitecode");
				param.addParam("keyword", meetingHelper.inviteCode);
				// Only the first element of resultList is used to initialise the helper. Guest
				// joins take priority, then answering an engine-initiated call, then a normal join
				// request. An empty or missing list ends the screen after a 5 s toast.
				HttpRequestUtil.sendRequest(this, 0, param, new TaltezaResultHandler() {
					@Override
					public void handleResultByTalteza(HttpResult result) {
						// 解析会议数据
						List conferenceList = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
						if (conferenceList != null && !conferenceList.isEmpty()) {
							meetingHelper.initCoreData((ConferenceInfo) conferenceList.get(0));
							if (chatWindow != null) {
								chatWindow.setMeetingHelper(meetingHelper);
							}
							if (participatorWindow != null) {
								participatorWindow.setMeetingHelper(meetingHelper);
							}
							if (meetingHelper.joinByGuest) {
								joinByGuest();
							} else if (meetingHelper.callByVidyoEvent) {
								meetingHelper.answerByVidyo();
							} else {
								// 请求加入会议
								meetingHelper.requestJoinConference();
							}
							// The title is set again here because initControlPanelView ran before
							// the meeting name was known.
							if(!TextUtils.isEmpty(meetingHelper.meetingName)){
								ViewUtil.setText(RenderActivity.this, R.id.tv_meeting_name, meetingHelper.meetingName);
							}
						} else {
							// 没有获取到当前会议信息，主动退出视频界面
							TaltezaUtil.showToast(RenderActivity.this, "获取临时会议信息失败，请联系管理员", 5000);
							// The init dialog is dismissed before leaving so it does not outlive
							// the failed lookup.
							meetingHelper.dismissInitDialog();
							exitConference();
							finish();
						}
					}
				}, true);

			}
		} else {
			// With no invite code the helper already has its meeting data, so the windows are
			// linked and the join starts immediately.
			if (chatWindow != null) {
				chatWindow.setMeetingHelper(meetingHelper);
			}
			if (participatorWindow != null) {
				participatorWindow.setMeetingHelper(meetingHelper);
			}
			if (meetingHelper.joinByGuest) {
				joinByGuest();
			} else {
				// 请求加入会议
				meetingHelper.requestJoinConference();
			}
		}
	}
	
	/**
	 * Reads the user's videoUrl and the intent's guestName. The room key comes from the "key"
	 * query parameter; the host is the URI's own host when the URL contains "flex.htm" and
	 * otherwise comes from its "url" query parameter. A missing guest name is sent as an empty
	 * string.
	 */
	protected void joinByGuest() {
		String url =MyApplication.getUserInfo().videoUrl;
		String guestName =getIntent().getStringExtra("guestName");
		Uri uri = Uri.parse(url);
		String host =uri.getHost();
		String roomKey =uri.getQueryParameter("key");
		if(!TextUtils.isEmpty(url)&&url.indexOf("flex.htm")==-1){
			host = uri.getQueryParameter("url");
		}
		LogUtil.d("url->"+url+"\nguestName->"+guestName+"\nhost->"+host+"\nroomKey->"+roomKey+"\nvideoPwd->"+MyApplication.getUserInfo().videoPwd);
		getVidyoInterface().guestLoginWithPin(host, guestName==null?"":guestName, roomKey, MyApplication.getUserInfo().videoPwd);
		
	}

	/**
	 * Looks up the control views, fills the two pager pages and attaches bottomClick to every
	 * control button. It then hides controls by role and meeting type, creates the chat,
	 * participant, third-party-call, keypad and video-preference windows and links them to each
	 * other.
	 */
	private void initControlPanelView() {
		controlPanel = findViewById(R.id.layout_render);
		dotRecord = controlPanel.findViewById(R.id.v_dot_record);
		meetingHelper.tvHint = (TextView) controlPanel.findViewById(R.id.tv_hint);
		// 会议名称
		if(!TextUtils.isEmpty(meetingHelper.meetingName)){
			ViewUtil.setText(controlPanel, R.id.tv_meeting_name, meetingHelper.meetingName);
		}
		layoutTopOprate = controlPanel.findViewById(R.id.layout_top_oprate);
		ViewUtil.setOnClickListener(controlPanel, R.id.tv_hangup, bottomClick);
		ViewUtil.setOnClickListener(controlPanel, R.id.iv_video_preference, bottomClick);
		timerTextView = (TimerTextView) findViewById(R.id.tv_meeting_time_comsuming);
		timerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleControlPanel();
			}
		});

		indicator1 = controlPanel.findViewById(R.id.v_indicator1);
		indicator2 = controlPanel.findViewById(R.id.v_indicator2);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					indicator1.setBackgroundColor(getResources().getColor(R.color.blue_theme));
					indicator2.setBackgroundColor(getResources().getColor(R.color.render_pannel_indicator));
				} else {
					indicator1.setBackgroundColor(getResources().getColor(R.color.render_pannel_indicator));
					indicator2.setBackgroundColor(getResources().getColor(R.color.blue_theme));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Page order matters: later lookups take the participants, chat, record, lock and password
		// buttons from index 0 and the audio, video and share controls from index 1.
		pagerViews.add(LayoutInflater.from(this).inflate(R.layout.layout_activity_render_bottom_oprate_2, null));
		pagerViews.add(LayoutInflater.from(this).inflate(R.layout.layout_activity_render_bottom_oprate_1, null));
		viewPager.setAdapter(new SimpleViewPagerAdapter(pagerViews));
		// The screen opens on the primary page with the audio and video controls.
		viewPager.setCurrentItem(1);

		opMicrophone = pagerViews.get(1).findViewById(R.id.tv_bottom_oprate_microphone);
		opCamera = pagerViews.get(1).findViewById(R.id.tv_bottom_oprate_video);
		opSpeaker = pagerViews.get(1).findViewById(R.id.tv_bottom_oprate_speaker);
		opShareDock = pagerViews.get(1).findViewById(R.id.layout_share_dock);
		opShareIcon = pagerViews.get(1).findViewById(R.id.tv_bottom_oprate_share_dock);
		dotShareDock = (TextView) pagerViews.get(1).findViewById(R.id.tv_share_dock_dot);
		opVideoDock = pagerViews.get(1).findViewById(R.id.layout_video_dock);
		dotVideoDock = (TextView) pagerViews.get(1).findViewById(R.id.tv_video_dock_dot);
		opQuality = pagerViews.get(1).findViewById(R.id.tv_bottom_oprate_quality);

		opParticipants = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_participants);
		opChat = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_chat);
		dotChat = pagerViews.get(0).findViewById(R.id.v_chat_dot);
		opRecord = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_record);
		meetingHelper.recordIcon = (TextView) opRecord;
		meetingHelper.dotRecord = dotRecord;
		opHandsUp = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_hands_up);
		opLock = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_lock);
		opPass = pagerViews.get(0).findViewById(R.id.tv_bottom_oprate_password);

		// Tapping the empty background of a page swaps to the other page.
		pagerViews.get(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		pagerViews.get(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		opMicrophone.setOnClickListener(bottomClick);
		opCamera.setOnClickListener(bottomClick);
		opSpeaker.setOnClickListener(bottomClick);
		opShareDock.setOnClickListener(bottomClick);
		opVideoDock.setOnClickListener(bottomClick);
		opQuality.setOnClickListener(bottomClick);

		opParticipants.setOnClickListener(bottomClick);
		opChat.setOnClickListener(bottomClick);
		opRecord.setOnClickListener(bottomClick);
		opHandsUp.setOnClickListener(bottomClick);
		opLock.setOnClickListener(bottomClick);
		opPass.setOnClickListener(bottomClick);

		// Non-managers and guests lose the record and lock controls; the second check catches
		// guests regardless of isManager.
		if (meetingHelper != null && !meetingHelper.isManager) {
			opRecord.setVisibility(View.GONE);
			opLock.setVisibility(View.GONE);
		}
		// 游客不能控制会议录像和会议锁定
		if (meetingHelper.joinByGuest) {
			opRecord.setVisibility(View.GONE);
			opLock.setVisibility(View.GONE);
		}
		// Audio meetings hide the video views, camera and video-dock buttons and set zero tiles;
		// video meetings only prepare the tutorial dialog.
		switch (meetingHelper.meetingType) {
			case MeetingHelper.MEETING_TYPE_AUDIO:
				ViewUtil.visiable(this, R.id.iv_audio_img);
				setContainerViewBlack();
				getVidyoInterface().disableAllVideoStreams();
				setVideoViewInvisible();
				opCamera.setVisibility(View.GONE);
				opVideoDock.setVisibility(View.GONE);
				getVidyoInterface().setTileNum(0);
				showBottomMenuBar();
				break;
			case MeetingHelper.MEETING_TYPE_VIDEO:
				if (!AppSharedPreferences.getInstance().isFlagTrue("isRenderActivityTeachDialogShowed")) {
					teachDialog = new RenderActivityTeachDialog(this);
				}
				break;
		}

		// The panel starts hidden, including the bottom bar that the audio branch just showed.
		// Audio meetings show it again on the join-success event.
		dismissControlPanel();

		// Each window receives references to the others (and the participant adapters receive the
		// helper) so that, for example, the participant list can open chat or a third-party call.
		chatWindow = new ChatWindow(this);
		participatorWindow = new ListParticipatorWindow(this);
		callThirdpartyWindow = new CallThirdpartyWindow(this,meetingHelper);
		chatWindow.listParticipatorWindow = participatorWindow;
		participatorWindow.chatWindow = chatWindow;
		participatorWindow.callThirdpartyWindow= callThirdpartyWindow;
		participatorWindow.listParticipatorAdapter.chatWindow = chatWindow;
		participatorWindow.listParticipatorAdapter.meetingHelper = meetingHelper;
		participatorWindow.listInMeetingInvitAdapter.meetingHelper = meetingHelper;
		// 如果是开发者模式，则添加开发者选项
		if (MyApplication.getInstance().isDevMode()) {
			// The whiteboard entry is revealed only in developer mode, and its click toggles the
			// board.
			paintBoardWindow = new PaintBoardWindow(this,meetingHelper);
			TextView view = (TextView) controlPanel.findViewById(R.id.tv_white_board);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (paintBoardWindow != null) {
						if (paintBoardWindow.isShow()) {
							paintBoardWindow.dismiss();
						} else {
							paintBoardWindow.showAtScreenCenter();
						}
					}
				}
			});
		}

		// Brings the inherited bottom menu bar into line with the top bar, which is hidden at this
		// point.
		if (layoutTopOprate.getVisibility() == View.VISIBLE) {
			showBottomMenuBar();
		} else {
			dismissBottomMenuBar();
		}

		// 拨号键盘
		dtmfKeyBoardWindow = new DtmfKeyBoardWindow(this);
		// 视频偏好设置
		videoPreferenceChoiceDialog = new ListChoiceDialog(this);
		// Each entry carries its engine preference as a string; on choice it is parsed and passed
		// on, so picking "720p30" sends 12.
		ArrayList<ChoiceItemInfo> list = new ArrayList<ChoiceItemInfo>();
		list.add(new ChoiceItemInfo(getString(R.string.tx_best_quality), "0", true));
		list.add(new ChoiceItemInfo(getString(R.string.tx_best_framerate), "1"));
		list.add(new ChoiceItemInfo(getString(R.string.tx_best_resolution), "2"));
		list.add(new ChoiceItemInfo(getString(R.string.tx_limited_bandwidth), "3"));
		list.add(new ChoiceItemInfo("360p30", "21"));
		list.add(new ChoiceItemInfo("450p30", "10"));
		list.add(new ChoiceItemInfo("720p15", "11"));
		list.add(new ChoiceItemInfo("720p30", "12"));
		// 添加头部
		TextView textView = new TextView(this);
		textView.setBackgroundResource(R.drawable.bg_round_vertex_white_small);
		textView.setTextColor(getResources().getColor(R.color.tx_black));
		textView.setGravity(Gravity.CENTER);
		textView.setText("实时带宽信息");
		textView.setPadding(0, DensityUtil.dip2px(this, 24.0f), 0, DensityUtil.dip2px(this, 24.0f));
		// The header toggles the application-wide real-time traffic view rather than choosing a
		// preference.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyApplication.getInstance().realTimeTrafficView.isShowing()) {
					MyApplication.getInstance().realTimeTrafficView.dismiss();
				} else {
					MyApplication.getInstance().realTimeTrafficView.show();
				}
			}
		});
		videoPreferenceChoiceDialog.addHeaderView(textView);
		videoPreferenceChoiceDialog.addListData(list);
		videoPreferenceChoiceDialog.setOnChoiseListener(new OnItemChoise() {
			@Override
			public void onChoised(ChoiceItemInfo choiceItemInfo, int pos) {
				// Integer.valueOf throws on a non-numeric value; every value in the list above is
				// numeric.
				int videoPreference = Integer.valueOf(choiceItemInfo.value);
				getVideoInterface().setVideoPreferences(videoPreference);
			}
		});
	}

	/**
	 * Receivers and the connection listener are attached here and removed in onPause, so
	 * broadcasts sent while the screen is paused are not seen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ConnectionChangeReceiver.addListener(this.getClass().getCanonicalName(), this);
		if (meetingHelper != null) {
			meetingHelper.onRenderActivityResume();
		}
		ReceiverUtil.registReceiver("action.talteza.system.message", systemMsgReceiver);
		ReceiverUtil.registReceiver(chatReceiver);
		ReceiverUtil.registReceiver(cancelMsgReceiver);
	}

	/**
	 * Unregisters the same three receivers registered in onResume, keeping registration and
	 * removal paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (meetingHelper != null) {
			meetingHelper.onRenderActivityPause();
		}
		ReceiverUtil.unRegistReceiver(systemMsgReceiver);
		ReceiverUtil.unRegistReceiver(chatReceiver);
		ReceiverUtil.unRegistReceiver(cancelMsgReceiver);
	}

	/**
	 * Stops the timer, marks the helper destroyed and closes its windows. It then deletes this
	 * meeting's "msg_general" chat rows on a worker thread. The helper's own destroy hook runs
	 * only after the base class has finished its teardown.
	 */
	@Override
	protected void onDestroy() {
		ConnectionChangeReceiver.unregisterListenerContainer(this.getClass().getCanonicalName());
		TaltezaUtil.recordRuntimeLogByUser("退出视频界面");
		if (timerTextView != null) {
			timerTextView.stopTime();
		}
		if (meetingHelper != null) {
			meetingHelper.isDestroy = true;
			meetingHelper.dismissInitDialog();
		}
		if (participatorWindow != null) {
			participatorWindow.dismiss();
		}
		if (chatWindow != null) {
			chatWindow.dismiss();
		}
		// 清除本次会议的所有聊天消息
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {
			@Override
			public Boolean runInWorkThread() {
				try {
					DbUtils dao = MyApplication.getDao();
					String meetingID = meetingHelper.meetingID;
					// With no meeting id nothing is deleted and the result is still true. A
					// DbException returns false, which is only logged.
					if (meetingID != null) {
						// 条件以参数形式传入，会议ID不直接拼接进SQL
						dao.delete(MessageParam.class, WhereBuilder.b("msgCode", "=", "msg_general").and("toGroupId", "=", meetingID));
					}
				} catch (DbException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			public void workThreadIsDone(Boolean result) {
				LogUtil.d("清除会议" + meetingHelper.meetingID + "所有消息结果->" + result);
			}
		}).startThread();
		// super.onDestroy runs before the helper's destroy hook, so the helper tears down after
		// the base class.
		super.onDestroy();
		if (meetingHelper != null) {
			meetingHelper.onRenderActivityDestroy();
		}
	}
}

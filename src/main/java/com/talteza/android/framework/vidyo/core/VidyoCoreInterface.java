/*
 * Bridges the native video-conferencing library and Java listeners through a lazily created
 * singleton. Native code calls the JniCallback* methods, which update the login flag where
 * relevant and pass an event code plus an optional payload to notifyAllCallback. That method posts
 * one Message per registered listener to a Handler, so every listener's onEvent runs on the
 * Handler's Looper thread, not on the calling native thread. The native methods below are the
 * calls in the other direction, and they need the matching native library loaded before use.
 */
package com.talteza.android.framework.vidyo.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talteza.android.framework.vidyo.entity.VidyoUser;

import java.util.ArrayList;
import java.util.HashSet;

import talteza.android.library.utils.LogUtil;

/**
 * @category 封装通信库接口实现类
 */
public class VidyoCoreInterface {
	/**
	 * Event codes run from -1000 to -1014. They travel as Message.what and then as
	 * VidyoEvent.event, so listeners switch on these values.
	 */
	public final static int JniCallbackLoginSuccessful = -1000;// 登陆成功
	public final static int JniCallbackLoginFail = -1001;// 登录失败
	public final static int JniCallbackLoginConflict = -1002;// 登录冲突,当前帐户在其他地方登录
	public final static int JniCallbackSignOffSuccessful = -1003;// 注销成功
	public final static int JniCallbackSignOffFail = -1004;// 注销失败
	public final static int JniCallbackStartConference = -1005;// 可以开始渲染会议室中的图像
	public final static int JniCallbackEndConference = -1006;// 已退出会议室
	public final static int JniCallbackJoinConferenceFailed = -1007;// 加入会议室失败
	public final static int JniCallbackSomebodyCall = -1008;// 有人向当前账号拨打电话
	public final static int JniCallbackReciveOtherInvite = -1009;// 有人邀请用户开启会议
	public final static int JniCallbackUserInputError = -1010;// 用户输入错误
	public final static int JniCallbackSwitchCamera = -1011;// 摄像头已经切换完成
	public final static int JniCallbackOutputEvent = -1012;// native层的其他未定义事件
	public final static int JniCallbackOutEventLisence = -1013;// native层的Lisence返回结果
	public final static int JniCallbackOutEventSignIn = -1014;// native层的登录返回结果

	/**
	 * Created on the first getInstance call; that call also builds the Handler, so it fixes which
	 * thread's Looper delivers all events.
	 */
	private static VidyoCoreInterface mVidyoCoreInterface;
	/**
	 * Reset to 0 by VidyoHelper.resetVidyo.
	 */
	public long initializeResult = 0;
	/**
	 * Set true by VidyoHelper.initVidyoUserInfo and back to false by resetVidyo.
	 */
	public boolean vidyoInitSuccess = false;
	/**
	 * Only a login-success callback sets this true; login fail, login conflict and sign-off
	 * success clear it; sign-off fail leaves it as it was.
	 */
	public boolean isLogined = false;
	public boolean isInit = false;
	public InitializeParam mInitializeParam;
	public VidyoUser vidyoUser;

	public static VidyoCoreInterface getInstance() {
		if (mVidyoCoreInterface == null) {
			mVidyoCoreInterface = new VidyoCoreInterface();
		}
		return mVidyoCoreInterface;
	}

	// 用于存放当前客户端的所有注册回调接口
	public ArrayList<VidyoEventListener> callbacks = new ArrayList<VidyoEventListener>();

	// 以下为供C/C++的回调函数
	/**
	 * method_description:登陆成功回调
	 */
	public void JniCallbackLoginSuccessful() {
		LogUtil.d("lj 登陆成功！");
		isLogined = true;
		notifyAllCallback(JniCallbackLoginSuccessful, null);
	}

	/**
	 * method_description:登录失败回调
	 */
	public void JniCallbackLoginFail() {
		LogUtil.d("lj 登陆失败！ ");
		isLogined = false;
		notifyAllCallback(JniCallbackLoginFail, null);
	}

	/**
	 * method_description:登录冲突回调
	 */
	public void JniCallbackLoginConflict() {
		LogUtil.d("lj 登陆冲突，当前账号已在其他地方登陆！ ");
		isLogined = false;
		notifyAllCallback(JniCallbackLoginConflict, null);
	}

	/**
	 * method_description:注销成功
	 */
	public void JniCallbackSignOffSuccessful() {
		LogUtil.d("lj 注销成功！ isRunInMainThread->");
		isLogined = false;
		notifyAllCallback(JniCallbackSignOffSuccessful, null);
	}

	/**
	 * method_description:注销失败回调
	 */
	public void JniCallbackSignOffFail() {
		LogUtil.d("lj 注销失败！ ");
		notifyAllCallback(JniCallbackSignOffFail, null);
	}

	/**
	 * method_description:加入会议室成功，可以开始渲染了
	 */
	public void JniCallbackStartConference() {
		LogUtil.d("lj 加入会议室成功，可以开始渲染！ ");
		notifyAllCallback(JniCallbackStartConference, null);
	}

	/**
	 * method_description:退出会议室成功
	 */
	public void JniCallbackEndConference() {
		LogUtil.d("lj 已退出会议室！");
		notifyAllCallback(JniCallbackEndConference, null);
	}

	/**
	 * method_description:加入会议室失败
	 */
	public void JniCallbackJoinConferenceFailed() {
		LogUtil.d("lj 加入会议室失败！");
		notifyAllCallback(JniCallbackJoinConferenceFailed, null);
	}

	/**
	 * method_description:有人呼叫当前账号
	 */
	public void JniCallbackSomebodyCall(String callerName) {
		LogUtil.d("lj " + callerName + "正在呼叫当前账号...");
		notifyAllCallback(JniCallbackSomebodyCall, callerName);
	}

	/**
	 * method_description:有人邀请当前用户加入会议
	 */
	public void JniCallbackReciveOtherInvite() {
		LogUtil.d("lj 接收到其他邀请！ ");
		notifyAllCallback(JniCallbackReciveOtherInvite, null);
	}

	/**
	 * method_description:用户输入错误
	 */
	public void JniCallbackUserInputError(int errorCode) {
		LogUtil.d("lj 用户输入失败(errorCode->" + errorCode + ")！ ");
		// The int is autoboxed, so listeners receive an Integer in VidyoEvent.params.
		notifyAllCallback(JniCallbackUserInputError, errorCode);
	}

	/**
	 * method_description:切换摄像头
	 */
	public void JniCallbackSwitchCamera(String cameraName) {
		LogUtil.d("lj 摄像头已切换(" + cameraName + ")！");
		notifyAllCallback(JniCallbackSwitchCamera, cameraName);
	}

	/**
	 * method_description:其他未定义事件
	 */
	public void JniCallbackOutputEvent(int code) {
		LogUtil.d("其他未定义事件已传递到java层，code[" + code + "]");
		notifyAllCallback(JniCallbackOutputEvent, code);
	}

	/**
	 * Payload for JniCallbackOutEventLisence events; listeners cast VidyoEvent.params to this
	 * type.
	 */
	public static class OutEventLisence {
		public int error;
		public int vmConnectionPath;
		public boolean OutOfLicenses;

		public OutEventLisence(int error, int vmConnectionPath, boolean OutOfLicenses) {
			super();
			this.error = error;
			this.vmConnectionPath = vmConnectionPath;
			this.OutOfLicenses = OutOfLicenses;
		}
	}

	/**
	 * method_description:Lisence授权结果
	 */
	public void JniCallbackOutEventLisence(int error, int vmConnectionPath, boolean OutOfLicenses) {
		LogUtil.d("Lisence授权结果：error[" + error + "]、vmConnectionPath[" + vmConnectionPath + "]、outOfLicenses[" + OutOfLicenses + "]");
		notifyAllCallback(JniCallbackOutEventLisence, new OutEventLisence(error, vmConnectionPath, OutOfLicenses));
	}

	/**
	 * Payload for JniCallbackOutEventSignIn events; listeners cast VidyoEvent.params to this type.
	 */
	public static class OutEventSignIn {
		public int activeEid;
		public boolean signinSecured;

		public OutEventSignIn(int activeEid, boolean signinSecured) {
			super();
			this.activeEid = activeEid;
			this.signinSecured = signinSecured;
		}
	}

	/**
	 * method_description:登录结果
	 */
	public void JniCallbackOutEventSignIn(int activeEid, boolean signinSecured) {
		LogUtil.d("登陆结果：activeEid[" + activeEid + "]、signinSecured[" + signinSecured + "]");
		notifyAllCallback(JniCallbackOutEventSignIn, new OutEventSignIn(activeEid, signinSecured));
	}

	public void addCallback(VidyoEventListener callback) {
		// Add first, then rebuild through a HashSet. Registering the same listener twice therefore
		// leaves one entry, so it gets one event per notification instead of two.
		callbacks.add(callback);
		// 过滤去重
		HashSet<VidyoEventListener> set = new HashSet<VidyoEventListener>(callbacks);
		callbacks.clear();
		callbacks.addAll(set);
	}

	public void removeCallback(VidyoEventListener callback) {
		// Removes at most one matching entry; that is enough because addCallback keeps entries
		// unique.
		callbacks.remove(callback);
	}

	/**
	 * Sends one Message per listener, each carrying a two-element array {listener, params}. With
	 * three listeners, one call posts three Messages with the same what and payload object. With
	 * no listeners, nothing is posted and the event is lost.
	 */
	private void notifyAllCallback(int what, Object params) {
		VidyoEventListener temp = null;
		// The size is read on every pass, so the loop follows list changes made during the walk.
		for (int i = 0; i < callbacks.size(); i++) {
			try {
				temp = callbacks.get(i);
			} catch (Exception e) {
			}
			if (temp == null) {
				continue;
			}
			Message msg = new Message();
			msg.what = what;
			Object[] param = new Object[] { temp, params };
			msg.obj = param;
			// Dispatch is asynchronous: the native callback returns before any listener runs.
			handler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * singleton, so that thread must have a Looper, such as the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Object[] param = (Object[]) msg.obj;
			// Unpacks the array built in notifyAllCallback: index 0 is the listener and index 1 is
			// the payload, which may be null.
			VidyoEventListener callback = (VidyoEventListener) param[0];
			VidyoEvent event = new VidyoEvent();
			event.event = msg.what;
			event.params = param[1];
			callback.onEvent(event);
		}
	};

	// Activity调用本地库的方法－BEGIN
	public native long Construct(String portalAddress, String pswd, String username, Activity activity);

	public native void BindActivity(Activity activity);

	/**
	 * The native methods that follow are bound to the loaded native libraries; calling one before
	 * the library loads throws UnsatisfiedLinkError.
	 */
	public native void Dispose();

	public native void SignOff();

	public native void ToggleVideoDock();

	public native void ToggleApplicationDock();

	public native void DisableShareEvents();

	public native void SwitchShareWindow(int windowId);

	public native String GetVidyoLibVersion();

	public native void ConsoleLogConfiguration(int logLevel);

	public native void GuestLogin(String portalHostName, String toChatEntityID, String displayName);

	public native void GuestLoginWithPin(String portalHostName, String toChatEntityID, String pin, String displayName);

	public native void InPutPassword(char passChar);

	public native void LeaveConference();

	public native void EnableLogWindow(boolean isOpen);

	public native void EnableForceProxy(boolean isOpen);

	public native void EnableAutoLogIn(boolean isAuto);

	public native void EnableFullScreenVideo(boolean isFull);

	public native void EnableFullDisplaySharing(boolean isFull);

	public native void ShowConfParticipantName(boolean isShow);

	public native void EnableMuteSpeakerOnJoin(boolean isMute);

	public native void EnableMuteMicrophoneOnJoin(boolean isMute);

	public native void EnableHideCameraOnJoin(boolean isHide);

	public native void CloseMicrophone(boolean isClose);

	public native void CloseCamera(boolean isClose);

	public native void CloseSpeaker(boolean isClose);

	public native void SetTileNum(int num);

	public native int GetTileNum();

	public native void Render();

	public native void RenderRelease();

	public native void Resize(int width, int height);

	public native void CameraControlZoomIn(String resource);

	public native void CameraControlZoomOut(String resource);

	public native void CameraControlTrun(String resource, int dwPercentage);

	public native Object GetParticipantInfoList();

	public native int GetParticipantSize();

	public native Object GetShareInfoList();

	public native int GetWindowShareSize();

	public native void SetSelfViewLoopbackPolicy(int policy);

	public native void StartConferenceMedia();

	public native void AnswerOK();

	public native void AnswerCancle();

	public native void ShowToolBar(boolean isShow);

	public native void ShowStatusBar(boolean isShow);

	public native int GetEndpointStatus();

	public native void SetPreviewModeON(boolean isOn);

	public native void StartWatchSelfView();

	public native void StopWatchSelfView();

	public native Object GetBandwidthInfo();

	public native void SetSendBandwidth(int send);

	public native void SetRecvBandwidth(int recv);

	public native void SetVideoPreferences(int pre);

	public native void TouchEvent(int x, int y, int size, int type);

	public native void SetCameraDevice(int id);

	public native void SetSpeakerDevice(int id);

	public native void SetOrientation(int id);

	public native void SetEchoCancellation(boolean isOpen);

	public native void SetSpeakerVolume(int volume);

	public native void EnableAllVideoStreams();

	public native void DisableAllVideoStreams();

	public native void SetBackGroundRender(boolean isRender);

	public native void SetAutoAnswer(boolean isAnswer);

	public native void Login(String portalHostName, String toChatEntityID, String displayName);

	public native void LoginCancel();

	// Activity调用本地库的方法－END
}

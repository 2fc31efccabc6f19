/*
 * Declares the operations an app uses to drive the video client. The type parameter names what the
 * detailed initialize overload returns, and CoreInterfaceImpl uses Long for it. The operations
 * cover listener registration, the initialize and unInitialize lifecycle, login and logout, render
 * and touch forwarding, device and media switches, conference actions, and queries for counts,
 * lists and bandwidth. The interface itself enforces no call order; in CoreInterfaceImpl,
 * isVideoComponentAvailable is the check that both initialization and login are in place.
 */
package com.talteza.android.framework.vidyo.core;

import android.app.Activity;

import com.talteza.android.framework.vidyo.jni.BandwidthInfo;
import com.talteza.android.framework.vidyo.jni.ParticipantList;
import com.talteza.android.framework.vidyo.jni.WindowShareList;

/**
 * <p>
 * <b>类名称：</b><br>ICoreInterface
 * </p>
 * <p>
 * <b>类描述：</b><br>接口方法不包含具体的VidyoClient实现（为了实现易变的VidyoClient）
 * </p>
 */
public interface ICoreInterface<initializeReturn> {
	/**
	 * Named int values that share the VIDEO_PREFERENCES prefix with the setVideoPreferences
	 * parameter. The numbers are not contiguous (0 to 3, then 10, 11, 12 and 21), so checks
	 * against them cannot be simple ranges.
	 */
	public static final int VIDEO_PREFERENCES_BEST_QUALITY = 0;
	public static final int VIDEO_PREFERENCES_BEST_FRAMERATE = 1;
	public static final int VIDEO_PREFERENCES_BEST_RESOLUTION = 2;
	public static final int VIDEO_PREFERENCES_LIMITED_BANDWIDTH = 3;
	public static final int VIDEO_PREFERENCES_ADVANCED_720p30 = 12;
	public static final int VIDEO_PREFERENCES_ADVANCED_720p15 = 11;
	public static final int VIDEO_PREFERENCES_ADVANCED_450p30 = 10;
	public static final int VIDEO_PREFERENCES_ADVANCED_360p30 = 21;


	void addOutputEventListener(VidyoEventListener iOutputEvent);

	void removeOutputEventListener(VidyoEventListener iOutputEvent);
	
	/**
	 * In CoreInterfaceImpl this is true only while both its isInit and isLogined flags are set.
	 */
	boolean isVideoComponentAvailable();
	
	/**
	 * Reports success only, whereas the overload below returns the implementation's raw result.
	 */
	boolean initialize(Activity vidyoRenderActivity);

	/**
	 * CoreInterfaceImpl returns a Long where 0 means failure, and a repeat call after success
	 * returns the cached value.
	 */
	initializeReturn initialize(Activity vidyoRenderActivity,
                                InitializeParam param);

	/**
	 * In CoreInterfaceImpl this clears the initialized flag, so a later initialize starts over.
	 */
	void unInitialize();

	void showToolBar(boolean bShowToolBar);

	void setEchoCancellation(boolean exco_on);

	void login(String userName, String password, String ip);

	void guestLogin(String s_account, String guestName, String ip);

	void guestLoginWithPin(String userName, String guestName, String ip, String pin);

	void logout();

	void enableForceProxy(boolean enable);

	/**
	 * 绑定一个UI线程的activity
	 * @param activity
	 */
	void bindRenderActivity(Activity activity);

	void render();

	void renderRelease();

	/**
	 * 重调节窗口大小
	 * @param nWidth
	 * @param nHeight
	 */
	void resize(int nWidth, int nHeight);

	/**
	 * 触屏事件
	 * @param x
	 * @param y
	 * @param nAction
	 * @param nId
	 */
	void touchEvent(int x, int y, int nAction, int nId);

	/**
	 * 启动所有视频流
	 */
	void enableAllVideoStreams();

	/**
	 * 关闭所有视频流
	 */
	void disableAllVideoStreams();

	/**
	 * 指定扬声器索引
	 * @param index
	 */
	void setSpeakerDevice(int index);

	/**
	 * 指定摄像头索引
	 * @param index
	 */
	void setCameraDevice(int index);

	/**
	 * 设置方向
	 * @param orientation
	 */
	void setOrientation(int orientation);

	/**
	 * 保留渲染（未使用）
	 * @param bRenderBackground
	 */
	@Deprecated
	void setBackGroundRender(boolean bRenderBackground);

	/**
	 * 设置扬声器音量 0~255
	 * @param i
	 */
	void setSpeakerVolume(int i);

	/**
	 * 静音麦克风
	 * @param close
	 */
	void closeMicrophone(boolean close);

	/**
	 * 关闭摄像头
	 * @param close
	 */
	void closeCamera(boolean close);

	/**
	 * 关闭扬声器
	 * @param close
	 */
	void closeSpeaker(boolean close);

	/**
	 * 输入密码
	 * @param key
	 */
	void inPutPassword(char key);

	/**
	 * 开始会议
	 */
	void startConferenceMedia();

	/**
	 * 设置预览模式
	 * @param bOn true启动预览模式，将触发previewStart事件
	 */
	void setPreviewModeON(boolean bOn);

	void answerConfirm();

	void answerCancle();

	void setAutoAnswer(boolean IsAuto);

	void leaveConference();

	void showConfParticipantName(boolean b);

	void enableLogWindow(boolean enable);

	void showStatusBar(boolean isShow);

	void setSelfViewLoopbackPolicy(int selfViewMode);

	void enableAutoLogIn(boolean enable);

	int getParticipantSize();

	void loginCancel();

	/**
	 * CoreInterfaceImpl returns null when fetching or casting the list fails.
	 */
	ParticipantList getParticipantInfoList();


	int getShareSize();

	/**
	 * In CoreInterfaceImpl each share's participantName is filled from the participant whose uri
	 * equals its remoteAppUri; the result may be null on failure.
	 */
	WindowShareList getShareInfoList();

	void switchShareWindow(int index);

	void setTileNum(int userDefTileNo);

	int getTileNum();

	int getEndpointStatus();

	/**
	 * Named controlNo here but uri in CoreInterfaceImpl, which passes it through unchanged; the
	 * same holds for the two camera methods below.
	 */
	void cameraControlZoomIn(String controlNo);

	void cameraControlZoomOut(String controlNo);

	void cameraControlTrun(String controlNo,int event);

	void toggleApplicationDock();

	void toggleVideoDock();

	void setSendBandwidth(int value);

	void setRecvBandwidth(int value);

	BandwidthInfo getBandwidthInfo();

	void setVideoPreferences(int videoPreferences);

	String getVidyoLibVersion();

	void disableShareEvents();

	void startWatchSelfView();

	void stopWatchSelfView();
	/***
	 * 设置VidyoClient SDK的日志级别
	 * @param consoleLogMask 日志级别EndpointConstants
	 */
	void consoleLogConfiguration(int consoleLogMask);

	/**
	 * 进入会议是关闭麦克风
	 * @param enable true进入会议时就关闭麦克风
	 */
	void enableMuteMicrophoneOnJoin(boolean enable);

	/**
	 * 进入会议是关闭扬声器
	 * @param enable true进入会议时就关闭扬声器
	 */
	void enableMuteSpeakerOnJoin(boolean enable);

	/**
	 * 进入会议是隐藏摄像头
	 * @param enable true进入会议时就关闭摄像头
	 */
	void enableHideCameraOnJoin(boolean enable);

	/**
	 * 全屏共享
	 * @param b
	 */
	void enableFullDisplaySharing(boolean b);

	void enableFullScreenVideo(boolean enable);
}

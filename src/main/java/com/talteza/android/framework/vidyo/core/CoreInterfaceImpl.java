/*
 * Wraps a shared VidyoCoreInterface object behind the ICoreInterface operations, and most methods
 * pass their arguments unchanged to the matching capitalized method on it. The only state the
 * class keeps is in flags on that object. initialize sets isInit and caches initializeResult,
 * unInitialize clears isInit, logout clears isLogined, and isVideoComponentAvailable reads both
 * flags. After a nonzero Construct result, initialize applies default toolbar, echo cancellation,
 * auto login, self view and camera settings. getShareInfoList joins the share list with the
 * participant list by URI to fill in participant names before returning it.
 */
package com.talteza.android.framework.vidyo.core;

import android.app.Activity;
import android.text.TextUtils;

import com.talteza.android.framework.vidyo.jni.BandwidthInfo;
import com.talteza.android.framework.vidyo.jni.ParticipantInfo;
import com.talteza.android.framework.vidyo.jni.ParticipantList;
import com.talteza.android.framework.vidyo.jni.WindowShareInfo;
import com.talteza.android.framework.vidyo.jni.WindowShareList;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

/**
 * <p>
 * <b>类名称：</b><br>CoreInterfaceImpl
 * </p>
 * <p>
 * <b>类描述：</b><br>
 * 用户操作的接口{@link ICoreInterface}的具体实现
 * </p>
 */
public class CoreInterfaceImpl implements ICoreInterface<Long> {

    /**
     * Lazily created shared instance: getInstance fills it on the first call and returns the same
     * object afterwards. The constructor is public, so instances created directly with new do not
     * go through this field.
     */
    private static CoreInterfaceImpl mCoreInterface;
    /**
     * The object every method delegates to, taken from VidyoCoreInterface.getInstance() in the
     * constructor. Its public fields isInit, isLogined and initializeResult hold this wrapper's
     * lifecycle state, and callers can also reach it through this public field or
     * getVidyoInterface.
     */
    public VidyoCoreInterface mVidyoCoreInterface;

    public static CoreInterfaceImpl getInstance() {
        if (mCoreInterface == null)
            mCoreInterface = new CoreInterfaceImpl();
        return mCoreInterface;
    }


    /**
     * 返回VidyoCoreInterface
     *
     * @return
     */
    public VidyoCoreInterface getVidyoInterface() {
        return mVidyoCoreInterface;
    }


    public CoreInterfaceImpl() {
        // Each CoreInterfaceImpl refers to whatever VidyoCoreInterface.getInstance() returns, so
        // separately constructed wrappers act on that same returned object and its flags.
        mVidyoCoreInterface = VidyoCoreInterface.getInstance();
    }

    @Override
    public void addOutputEventListener(VidyoEventListener callback) {
        // Registration is forwarded to addCallback, and removal below goes to removeCallback, so
        // callers pass the same listener reference to both.
        mVidyoCoreInterface.addCallback(callback);
    }

    @Override
    public void removeOutputEventListener(VidyoEventListener callback) {
        mVidyoCoreInterface.removeCallback(callback);
    }

    /**
     * 视频组件是否可用
     *
     * @return
     */
    @Override
    public boolean isVideoComponentAvailable() {

        // True only when both flags are set. A successful initialize sets isInit here, and logout
        // clears isLogined here; this class never sets isLogined to true.
        return (mVidyoCoreInterface.isLogined && mVidyoCoreInterface.isInit);
    }

    /**
     * 初始化
     *
     * @param vidyoRenderActivity Activity
     * @return
     */
    @Override
    public boolean initialize(Activity vidyoRenderActivity) {
        // Convenience overload that takes the InitializeParam from the BaseVidyoApplication
        // instance and reports success as a nonzero result. A result cached by an earlier
        // successful call counts as success in the same way.
        Long result = initialize(vidyoRenderActivity, BaseVidyoApplication.getInstance().getInitializeParam());
        return result != 0;
    }

    /**
     * 初始化Vidyo组件
     *
     * @param vidyoRenderActivity
     * @param param
     * @return
     */
    @Override
    public Long initialize(Activity vidyoRenderActivity, InitializeParam param) {
        // After a success, later calls return the cached initializeResult without calling
        // Construct again, so the defaults below are applied once per initialization. Once
        // unInitialize clears isInit, the next call runs Construct again.
        if (mVidyoCoreInterface.isInit) {
            return mVidyoCoreInterface.initializeResult;
        }
        // Zero stands for failure throughout. With a null param, Construct is skipped and 0 is
        // logged, cached and returned, and isInit stays false.
        long result = 0;
        if (param != null) {
            result = mVidyoCoreInterface.Construct(param.certificateFilePath, param.logDir, param.configDir, vidyoRenderActivity);
        } else {
            LogUtil.d("InitializeParam参数为空，调用初始化失败。");
        }

        // Defaults are applied only after a nonzero Construct result, in this order: toolbar
        // visibility from the "showVidyoToolbar" preference, echo cancellation on, auto login on,
        // self view policy 1 and camera index 1.
        if (result != 0) {
            mVidyoCoreInterface.isInit = true;
            showToolBar(PreferenceUtil.getSimpleCheckValue("showVidyoToolbar"));
            setEchoCancellation(true);
            enableAutoLogIn(true);
            setSelfViewLoopbackPolicy(1);//自览图像显示模式(0：独立视图， 1：九格视图， 2：隐藏模式)
            setCameraDevice(1);//设置摄像头（0：采集不工作， 1：Android Builtin Camera 0（后置）， 2:Android Builtin。。。。。。选择使用哪个本地摄像头
        } else {
            // A failed attempt resets isInit, and the zero result still overwrites
            // initializeResult below.
            mVidyoCoreInterface.isInit = false;
        }
        LogUtil.d("initialize result->" + result);
        // Cached so the early return at the top can answer repeat calls. A zero result is cached
        // too, but the early return never hands it out, because isInit is false in that case.
        mVidyoCoreInterface.initializeResult = result;
        return result;
    }

    /**
     * 注销Vidyo组件
     */
    @Override
    public void unInitialize() {
        // Auto login is switched off before Dispose, undoing the enableAutoLogIn(true) done during
        // initialization. isInit is cleared last so that isVideoComponentAvailable reports false
        // and the next initialize constructs anew. isLogined and initializeResult are left as they
        // were.
        enableAutoLogIn(false);
        mVidyoCoreInterface.Dispose();
        mVidyoCoreInterface.isInit = false;
    }

    /**
     * 是否显示摄像头的工具栏
     *
     * @param bShowToolBar
     */
    @Override
    public void showToolBar(boolean bShowToolBar) {
        mVidyoCoreInterface.ShowToolBar(bShowToolBar);
    }

    /**
     * 设置回声消除
     *
     * @param echoCancellationOnOrOff
     */
    @Override
    public void setEchoCancellation(boolean echoCancellationOnOrOff) {
        mVidyoCoreInterface.SetEchoCancellation(echoCancellationOnOrOff);
    }


    /**
     * 使用用户账号登录会议
     *
     * @param userName  用户名
     * @param password  密码
     * @param ip        服务器
     */
    @Override
    public void login(String userName, String password, String ip) {
        mVidyoCoreInterface.Login(userName, password, ip);
    }

    /**
     * 游客登录
     *
     * @param userName  用户名
     * @param guestName
     * @param ip        服务器IP
     */
    @Override
    public void guestLogin(String userName, String guestName, String ip) {
        mVidyoCoreInterface.GuestLogin(userName, guestName, ip);
    }


    /**
     * 游客登录
     *
     * @param userName
     * @param guestName
     * @param ip
     * @param pin
     */
    @Override
    public void guestLoginWithPin(String userName, String guestName, String ip,
                                  String pin) {
        mVidyoCoreInterface.GuestLoginWithPin(userName, guestName, ip, pin);
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        // isLogined is cleared right after SignOff is forwarded, whatever SignOff does, so
        // isVideoComponentAvailable returns false from then on.
        mVidyoCoreInterface.SignOff();
        mVidyoCoreInterface.isLogined = false;
    }

    /**
     * 是否启动代理
     *
     * @param enable
     */
    @Override
    public void enableForceProxy(boolean enable) {
        LogUtil.d("设置代理[" + (enable ? "开启" : "关闭") + "]");
        mVidyoCoreInterface.EnableForceProxy(enable);
    }

    /**
     * 绑定调用的activity
     *
     * @param activity
     */
    @Override
    public void bindRenderActivity(Activity activity) {
        mVidyoCoreInterface.BindActivity(activity);
    }

    @Override
    public void render() {
        mVidyoCoreInterface.Render();
    }

    @Override
    public void renderRelease() {
        mVidyoCoreInterface.RenderRelease();
    }

    @Override
    public void resize(int width, int height) {
        // 重调节窗口大小
        mVidyoCoreInterface.Resize(width, height);
    }

    @Override
    public void touchEvent(int xPos, int yPos, int action, int id) {
        // Coordinates, action and pointer id are passed through raw; no scaling or conversion
        // happens here.
        mVidyoCoreInterface.TouchEvent(xPos, yPos, action, id);

    }

    @Override
    public void enableAllVideoStreams() {
        mVidyoCoreInterface.EnableAllVideoStreams();
    }

    @Override
    public void disableAllVideoStreams() {
        mVidyoCoreInterface.DisableAllVideoStreams();
    }

    /**
     * 设置当前扬声器
     *
     * @param index 指定扬声器的索引
     */
    @Override
    public void setSpeakerDevice(int index) {
        mVidyoCoreInterface.SetSpeakerDevice(index);
    }

    /**
     * 设置当前摄像头
     *
     * @param index 指定摄像头
     */
    @Override
    public void setCameraDevice(int index) {
        mVidyoCoreInterface.SetCameraDevice(index);
    }

    /**
     * 设置方向
     *
     * @param orien
     */
    @Override
    public void setOrientation(int orien) {
        mVidyoCoreInterface.SetOrientation(orien);
    }

    /**
     * 保留渲染（未使用）
     *
     * @param enable
     */
    @Override
    public void setBackGroundRender(boolean enable) {
        mVidyoCoreInterface.SetBackGroundRender(enable);
    }

    /**
     * 设置当前扬声器的音量
     *
     * @param volume  音量0~255
     */
    @Override
    public void setSpeakerVolume(int volume) {

        // The 0 to 255 range comes from the Javadoc; the value is forwarded with no clamping or
        // checking here.
        mVidyoCoreInterface.SetSpeakerVolume(volume);
    }

    /**
     * 是否静音麦克风，并触发麦克风关闭事件；
     * @param close
     */
    @Override
    public void closeMicrophone(boolean close) {
        mVidyoCoreInterface.CloseMicrophone(close);
    }

    /**
     * 关闭摄像头，并触发tileClose事件
     * @param close
     */
    @Override
    public void closeCamera(boolean close) {
        mVidyoCoreInterface.CloseCamera(close);
    }

    /**
     * 关闭扬声器
     * @param close
     */
    @Override
    public void closeSpeaker(boolean close) {
        mVidyoCoreInterface.CloseSpeaker(close);
    }

    /**
     * 设置密码
     * @param key
     */
    @Override
    public void inPutPassword(char key) {
        // Takes a single char, so entering a whole password takes one call per character.
        mVidyoCoreInterface.InPutPassword(key);
    }

    /**
     * 开始会议,收到会议初始化收到后调用
     */
    @Override
    public void startConferenceMedia() {
        // The Javadoc asks for this only after conference initialization has been received, but
        // the wrapper does not check that order itself.
        mVidyoCoreInterface.StartConferenceMedia();

    }

    /**
     * 设置预览模式
     * @param mode true启动预览模式，将触发previewStart事件
     */
    @Override
    public void setPreviewModeON(boolean mode) {
        mVidyoCoreInterface.SetPreviewModeON(mode);
    }

    /**
     * 确认
     * 登录：输入是否代理密码
     * 响铃是接听来电
     */
    @Override
    public void answerConfirm() {
        mVidyoCoreInterface.AnswerOK();
    }

    /**
     * 取消
     * 响铃是拒绝来电
     */
    @Override
    public void answerCancle() {
        mVidyoCoreInterface.AnswerCancle();
    }

    /**
     * 自动答复
     * @param isAuto  是否自动答复
     */
    @Override
    public void setAutoAnswer(boolean isAuto) {
        mVidyoCoreInterface.SetAutoAnswer(isAuto);
    }

    /**
     * 离开会议
     */
    @Override
    public void leaveConference() {
        mVidyoCoreInterface.LeaveConference();

    }

    /**
     * 是否显示的参会人姓名
     * @param isShow
     */
    @Override
    public void showConfParticipantName(boolean isShow) {
        mVidyoCoreInterface.ShowConfParticipantName(isShow);

    }

    /**
     * 显示日志（PC使用）
     * @param enable
     */
    @Override
    public void enableLogWindow(boolean enable) {
        mVidyoCoreInterface.EnableLogWindow(enable);

    }

    /**
     * 是否显示状态栏
     * @param showStatusBar
     */
    @Override
    public void showStatusBar(boolean showStatusBar) {
        mVidyoCoreInterface.ShowStatusBar(showStatusBar);
    }

    /**
     * 自览图像显示模式
     * @param model  0：独立视图， 1：九格视图， 2：隐藏模式
     */
    @Override
    public void setSelfViewLoopbackPolicy(int model) {
        mVidyoCoreInterface.SetSelfViewLoopbackPolicy(model);
    }

    /**
     * 设置自动登录
     * @param enable
     */
    @Override
    public void enableAutoLogIn(boolean enable) {
        mVidyoCoreInterface.EnableAutoLogIn(enable);
    }

    /**
     * 取得会议人数
     *
     * @return
     */
    @Override
    public int getParticipantSize() {
        return mVidyoCoreInterface.GetParticipantSize();
    }

    /**
     * 取消登录
     */
    @Override
    public void loginCancel() {
        mVidyoCoreInterface.LoginCancel();
    }

    /**
     * 参会人详细信息
     * @return 类ParticipantInfo {@link ParticipantInfo}
     */
    @Override
    public ParticipantList getParticipantInfoList() {
        // The raw result is cast to ParticipantList. Any exception, including a failed cast, is
        // printed, logged and turned into a null return, so callers must handle null.
        try {
            return (ParticipantList) mVidyoCoreInterface.GetParticipantInfoList();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("获取参会人详细信息失败！\n", e);
        }
        return null;
    }


    /**
     * 取得窗口共享数量
     *
     * @return
     */
    @Override
    public int getShareSize() {
        return mVidyoCoreInterface.GetWindowShareSize();
    }

    /**
     * 共享内容详细信息
     * 使用{@link WindowShareInfo#participantName} 关联参会人
     * @return {@link WindowShareInfo}
     */
    @Override
    public WindowShareList getShareInfoList() {
        try {
            // Participants are fetched first through getParticipantInfoList, which may return
            // null. If either list is null or empty, name matching is skipped, but the share list
            // is still returned as it is.
            ParticipantList participantInfoList = getParticipantInfoList();
            WindowShareList shareInfoList = (WindowShareList) mVidyoCoreInterface.GetShareInfoList();
            if (shareInfoList != null && shareInfoList.windowShareInfos != null && !shareInfoList.windowShareInfos.isEmpty() && participantInfoList != null && participantInfoList.participantInfos != null && !participantInfoList.participantInfos.isEmpty()) {
                // Every share is compared with every participant, and a match writes the
                // participant's name into participantName. If several participants share a URI,
                // the last one in list order wins. Example: shares with remoteAppUri a and b,
                // participants {uri a, name X} and {uri c, name Y}; the first share gets X, and
                // the second keeps its existing participantName.
                for (int i = 0; i < shareInfoList.windowShareInfos.size(); i++) {
                    WindowShareInfo windowShareInfo = shareInfoList.windowShareInfos.get(i);
                    for (int j = 0; j < participantInfoList.participantInfos.size(); j++) {
                        ParticipantInfo participantInfo = participantInfoList.participantInfos.get(j);
                        // A null or empty remoteAppUri is skipped before equals is called, so such
                        // shares never receive a name.
                        if (!TextUtils.isEmpty(windowShareInfo.remoteAppUri) && windowShareInfo.remoteAppUri.equals(participantInfo.uri)) {
                            windowShareInfo.participantName = participantInfo.name;
                        }
                    }
                }
            }
            // Returns the list fetched above with names written into its elements. Any exception
            // while fetching, casting or matching produces null instead.
            return shareInfoList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("获取窗口共享详细信息失败！\n", e);
        }
        return null;
    }

    /**
     * 切换共享窗口
     *
     * @param index {@link CoreInterfaceImpl#getShareInfoList()} 中WindowShareList.windowShareInfos中的索引
     */
    @Override
    public void switchShareWindow(int index) {
        // Per the Javadoc, index is a position in windowShareInfos from getShareInfoList. It is
        // forwarded with no bounds check here.
        mVidyoCoreInterface.SwitchShareWindow(index);
    }

    /**
     * 设置Tile窗口显示数量
     *
     * @param num
     */
    @Override
    public void setTileNum(int num) {
        mVidyoCoreInterface.SetTileNum(num);
    }

    /**
     * 获取Tile显示布局中的显示数量
     *
     * @return
     */
    @Override
    public int getTileNum() {
        return mVidyoCoreInterface.GetTileNum();
    }


    /**
     * 返回终端的当前状态
     * @return
     */
    @Override
    public int getEndpointStatus() {
        return mVidyoCoreInterface.GetEndpointStatus();
    }

    /**
     * 控制摄像头放大 （还不确定此方法的使用范围）
     * @param uri
     */
    @Override
    public void cameraControlZoomIn(String uri) {
        mVidyoCoreInterface.CameraControlZoomIn(uri);
    }
    /**
     * 控制摄像头缩放 （还不确定此方法的使用范围）
     * @param uri
     */
    @Override
    public void cameraControlZoomOut(String uri) {
        mVidyoCoreInterface.CameraControlZoomOut(uri);
    }

    /**
     * 控制摄像头转动
     * @param uri
     * @param event  0：正常事件， 1：点击事件， LongTouchUp： 长按后抬起事件
     */
    @Override
    public void cameraControlTrun(String uri, int event) {
        mVidyoCoreInterface.CameraControlTrun(uri, event);
    }

    /**
     * 打开关闭Dock
     */
    @Override
    public void toggleApplicationDock() {
        mVidyoCoreInterface.ToggleApplicationDock();
    }

    @Override
    public void toggleVideoDock() {

        mVidyoCoreInterface.ToggleVideoDock();

    }

    /**
     * 设置发送带宽
     * @param bandwidth
     */
    @Override
    public void setSendBandwidth(int bandwidth) {
        mVidyoCoreInterface.SetSendBandwidth(bandwidth);

    }

    /**
     * 设置接收带宽
     * @param bandwidth
     */
    @Override
    public void setRecvBandwidth(int bandwidth) {
        mVidyoCoreInterface.SetRecvBandwidth(bandwidth);
    }

    /**
     * 获取带宽信息
     * @return  类型BandwidthInfo{@link BandwidthInfo}
     */
    @Override
    public BandwidthInfo getBandwidthInfo() {
        // Unlike the list getters, this cast is not wrapped in try/catch, so a ClassCastException
        // reaches the caller.
        return (BandwidthInfo) mVidyoCoreInterface.GetBandwidthInfo();
    }

    /**
     * 设置视频偏好， 带宽核视频文件大小
     * @param preferences
     */
    @Override
    public void setVideoPreferences(int preferences) {
        mVidyoCoreInterface.SetVideoPreferences(preferences);
    }


    /**
     * 返回VidyoClient的版本
     * @return
     */
    @Override
    public String getVidyoLibVersion() {

        return mVidyoCoreInterface.GetVidyoLibVersion();
    }

    /**
     * 停止共享事件
     */
    @Override
    public void disableShareEvents() {
        mVidyoCoreInterface.DisableShareEvents();
    }

    /**
     * 开始自览视频 （开关状态应该和设备有关）
     */
    @Override
    public void startWatchSelfView()

    {
        mVidyoCoreInterface.StartWatchSelfView();
    }

    /**
     * 停止自览视频
     */
    @Override
    public void stopWatchSelfView() {
        mVidyoCoreInterface.StopWatchSelfView();
    }

    /**
     * 设置VidyoClient SDK的日志级别
     * @param level
     */
    @Override
    public void consoleLogConfiguration(int level) {
        // Forwarded unchanged; the interface names this parameter consoleLogMask and points to
        // EndpointConstants for its values.
        mVidyoCoreInterface.ConsoleLogConfiguration(level);

    }

    /**
     * 进入会议是关闭麦克风
     * @param enable
     */
    @Override
    public void enableMuteMicrophoneOnJoin(boolean enable) {
        mVidyoCoreInterface.EnableMuteMicrophoneOnJoin(enable);
    }

    /**
     * 进入会议是关闭扬声器
     * @param enable
     */
    @Override
    public void enableMuteSpeakerOnJoin(boolean enable) {
        mVidyoCoreInterface.EnableMuteSpeakerOnJoin(enable);
    }

    /**
     * 进入会议是隐藏摄像头
     * @param enable
     */
    @Override
    public void enableHideCameraOnJoin(boolean enable) {
        mVidyoCoreInterface.EnableHideCameraOnJoin(enable);
    }

    /**
     * 启动全屏共享
     * @param enable
     */
    @Override
    public void enableFullDisplaySharing(boolean enable) {
        mVidyoCoreInterface.EnableFullDisplaySharing(enable);
    }

    /**
     * 启动横屏显示
     * @param enable
     */
    @Override
    public void enableFullScreenVideo(boolean enable) {
        mVidyoCoreInterface.EnableFullScreenVideo(enable);
    }
}

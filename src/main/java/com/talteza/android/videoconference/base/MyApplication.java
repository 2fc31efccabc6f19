/*
 * Application object that wires the app together at startup and then serves as a static registry
 * for shared state. onCreate checks the signature, builds the ServerInfo, applies project config,
 * sets dev mode and the web-service defaults, starts the background services, opens the database
 * and registers itself as a log listener, in that order. Static getters reach the single instance
 * through getInstance and read from the logged-in LoginInfo, which is null when no one is logged
 * in. handleLog keeps a short, newest-first list of log lines and shows it as HTML.
 */
package com.talteza.android.videoconference.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.talteza.android.framework.vidyo.core.BaseVidyoApplication;
import com.talteza.android.videoconference.base.activity.CanReturnActivity;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.receiver.CoreServiceInspect;
import com.talteza.android.videoconference.base.receiver.CoreServiceInspectTimer;
import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.test.TestMainActivity;
import com.talteza.android.videoconference.base.utils.SignatureCheck;
import com.talteza.android.videoconference.base.utils.Util;

import java.util.ArrayList;

import talteza.android.library.function.runtimelog.RuntimeLogger;
import talteza.android.library.function.sys.calendar.CalendarAccount;
import talteza.android.library.global.AlarmService;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.webservice.WSConfig;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

public class MyApplication extends BaseVidyoApplication implements LogUtil.LogListener {

    /**
     * Assigned only in onCreate, and shared through the static getDao accessor.
     */
    private DbUtils dao;// 业务数据库操作

    /**
     * Built once in onCreate from the client code; other code reaches it through the static
     * serverInfo().
     */
    private ServerInfo serverInfo;// 客户端/服务端交互

    public CalendarAccount calendarAccount;

//	loginInfo为空,表明没有登录
    private LoginInfo loginInfo;

    public WSConfig defaultWSConfig;// 默认的WebService配置信息

    /**
     * Both receivers are created and registered only when enableStartService is true.
     */
    private CoreServiceInspect coreServiceInspect;// 核心服务的检测（监视）服务
    private CoreServiceInspectTimer coreServiceInspectTimer;

    // http请求错误码处理
    public final static String ACTION_TALTEZA_HTTP_REQUEST_FAILED = "action.talteza.http.request.failed";

    // 新消息提醒
    public final static String ACTION_TALTEZA_NEW_MESSAGE = "action.talteza.system.newmessage";

    // 新预约提醒
    public final static String ACTION_TALTEZA_NEW_APPOINTMENT = "action.talteza.system.newappointment";
    // 系统消息
    public final static String ACTION_TALTEZA_SYSTEM_MESSAGE = "action.talteza.system.message";
    // 系统异常
    public static final String ACTION_TALTEZA_SYSTEM_EXCEPTION = "action.talteza.system.error";

    // 消息心跳包
    public final static String ACTION_TALTEZA_SYSTEM_MESSAGE_HEARTBEAT = "action.talteza.system.message.heartbeat";

    // 重新登陆
    public final static String ACTION_TALTEZA_SYSTEM_RELOGIN = "action.talteza.system.relogin";

    // 重新登陆成功
    public final static String ACTION_TALTEZA_SYSTEM_RELOGIN_SUCCESS = "action.talteza.system.relogin.success";

    // 监视相关服务的动作命令
    public final static String ACTION_TALTEZA_SYSTEM_INSPECT_SERVICE = "action.talteza.system.inspect.service";

    // 核心服务启停的动作命令
    public final static String ACTION_TALTEZA_SYSTEM_DAEMON_SERVICE_CONTROL = "action.talteza.system.daemon.service.control";

    // 发送消息给私信服务的动作命令
    public final static String ACTION_TALTEZA_SYSTEM_MSG_SERVICE_CONTROL = "action.talteza.system.msg.service.control";

    /**
     * 凭证中断处理
     */
    public boolean stopHandleAllHttpResult = false;

    public boolean isShowHintTextBar = false;

    public long syncTimeDif = 0; // 协调世界时时间差
    public boolean videoComponentinitializing = false; // 是否正处于视频组件初始化过程中

    /**
     * When this is false, onCreate does not start the assist and message services or register
     * either inspect receiver; the alarm service still starts.
     */
    public boolean enableStartService = true; // 是否启动服务

    public boolean enableLisenceMechanism = true; // 是否使用配置文件控制程序功能

    /**
     * Config.config sets this to true for the government project.
     */
    public boolean serverUrlDefatulValueNull = false;

    public boolean loginMoreSettingDefaultDisplay = false;

    public boolean isInCalling = false;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        // Runs the inherited setup first, since later steps use inherited members such as
        // realTimeTrafficView and devMode.
        super.onCreate();
        // The signature check runs asynchronously; onCreate goes on without waiting for its
        // result.
        new SignatureCheck().initByAsync(this);
        realTimeTrafficView.setOnClickStartActivity(CanReturnActivity.class);

        // The client code is read from the app through Util and fixed for the life of this
        // ServerInfo.
        serverInfo = new ServerInfo(Util.getApplicationClientCode(this));

        // Project-specific settings are applied here, before the dev-mode flag is read and before
        // any service starts.
        Config.config(this);
        // A stored flag decides dev mode, which both adds or removes the test shortcut and
        // controls which log levels handleLog shows.
        devMode = AppSharedPreferences.getInstance().isFlagTrue(
                "talteza_dev_mode");
        if (devMode) {
            openDevMode();
        } else {
            closeDevMode();
        }
        // This static flag turns off timeout reconnection in the HTTP helper for every request in
        // the app.
        HttpRequestUtil.timeoutReconnection = false;
        // Holds the web-service defaults, with request logging off and a fixed namespace.
        defaultWSConfig = new WSConfig();
        defaultWSConfig.printLog = false;
        defaultWSConfig.NAMESPACE = "http://portal.vidyo.com/user/v1_1";

        // 开启闹钟服务
        ConnectionUtil.startService(AlarmService.class);
        // 开启常用服务
        if (enableStartService) {
            // These two services start only when enableStartService allows them, after the alarm
            // service.
            ConnectionUtil.startService(AssistService.class);
            ConnectionUtil.startService(MessageService.class);

            LogUtil.d("开始守护服务的检测任务[MyApplication]");

            // 注册接收定时器的处理
            coreServiceInspectTimer = new CoreServiceInspectTimer();
            // The timer receiver is registered before the core-service inspector.
            ReceiverUtil.registReceiver(coreServiceInspectTimer);

            // 注册核心服务的静态监测类
            coreServiceInspect = new CoreServiceInspect();
            ReceiverUtil.registReceiver(coreServiceInspect);

            LogUtil.d("开启本地消息服务保护程序[MyApplication]");
        }

        // The upgrade listener only writes a log line, so a version change alters no tables here.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("talteza_db");
        config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                LogUtil.d("talteza\u6570\u636e\u5e93\u66f4\u65b0\u4e86");
            }
        });
        // The database has to exist before RuntimeLogger.init, which receives it.
        dao = DbUtils.create(config);
        // 初始化运行时日志管理对象
        RuntimeLogger.getInstance().init(dao);

        // 注册日志记录器
        LogUtil.addLogListener(this);
    }

    /**
     * 设置应用设置项的默认值
     */
    public static void configSetting() {
        // Writes default values for seven check-box preferences: six are true and only
        // enableSelfView is false.
        PreferenceUtil.setSimpleCheckValue(
                "residentBackground",
                true);
        PreferenceUtil.setSimpleCheckValue(
                "ringInCalling",
                true);
        PreferenceUtil.setSimpleCheckValue(
                "fullScreenInRenderInterface",
                true);
        PreferenceUtil.setSimpleCheckValue(
                "msgPopupWindow",
                true);
        PreferenceUtil.setSimpleCheckValue(
                "enableSelfView",
                false);
        PreferenceUtil.setSimpleCheckValue(
                "ringOnSomeoneJoinMeeting",
                true);
        PreferenceUtil.setSimpleCheckValue(
                "bootCompletedAutoLaunch",
                true);
        LogUtil.d("设置应用设置项的默认值");
    }

    @Override
    public void saveException(Throwable ex) {
        super.saveException(ex);
    }

    public static MyApplication getInstance() {
        // Casts the inherited global context, so it relies on this class being the running
        // application.
        return (MyApplication) globalContext;
    }

    public static ServerInfo serverInfo() {
        return getInstance().serverInfo;
    }

    public static DbUtils getDao() {
        return getInstance().dao;
    }

    public static void setUserInfo(LoginInfo loginInfo) {
        getInstance().loginInfo = loginInfo;
        // The argument must not be null, because toString is called on it. To log out, use
        // resetUserInfo instead.
        LogUtil.d(loginInfo.toString());
    }

    /**
     * 获取完整的用户信息
     *
     * @return
     */
    public static LoginInfo getUserInfo() {
        // Returns the in-memory login only. A null result means no one is logged in, and the
        // getters below then return null, -1 or true.
        LoginInfo loginInfo = getInstance().loginInfo;
        return loginInfo;
    }

    /**
     * 如果用户信息为空，不要从SP中获取
     *
     * @return
     */
    public static LoginInfo getUserInfoJustFlash() {
        return getInstance().loginInfo;
    }

    public static int getUserID() {
        LoginInfo userInfo = getUserInfo();
        // With no login the result is -1; otherwise it is the login's ucid.
        return userInfo == null ? -1 : userInfo.ucid;
    }

    /**
     * 用户名
     *
     * @return
     */
    public static String getUserName() {
        CfgParams cfgParams = getUserDetailInfo();
        // This is null when there is no login or when the login has no CfgParams.
        return cfgParams == null ? null : cfgParams.userName;
    }

    /**
     * 用户登录状态的标识
     *
     * @return
     */
    public static String getSessionCode() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.secode;
    }

    /**
     * 用户登录服务的标识
     *
     * @return
     */
    public static String getUCCode() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.uccode;
    }

    public static String getManageUrl() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.manageUrl;
    }

    public static String getCompanyUrl() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.companyUrl;
    }

    public static String getKeyStr() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getDESKeyStr();
    }

    /**
     * 用户详细信息
     *
     * @return
     */
    public static CfgParams getUserDetailInfo() {
        LoginInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getCfgParams();
    }

    /**
     * session是否失效
     *
     * @return
     */
    public static boolean isSessionTimeout() {
        LoginInfo userInfo = getUserInfo();
        // With no login, the session counts as timed out and the result is true.
        return userInfo == null ? true : userInfo.sessionTimeout;
    }

    /**
     * 获取产品名称（按系统语言）
     *
     * @return
     */
    public static String getProductName() {
        // The name is chosen by system language: productName when the system is in Chinese,
        // productEnName otherwise. For example, an English system with productEnName null ends as
        // "".
        CfgParams userInfo = getUserDetailInfo();
        String proName = "";
        if (userInfo == null) {
            proName = "";
        } else {
            if (PhoneUtil.isSystemInChinese()) {
                proName = userInfo.productName;
            } else {
                proName = userInfo.productEnName;
            }
        }
        // This makes sure callers never get null, since a null or empty name becomes "".
        if (TextUtils.isEmpty(proName))
            proName = "";
        return proName;
    }

    public void resetUserInfo() {
        loginInfo = null;
    }

    /**
     * 重置所有资料
     */
    public void resetApp() {
        // The login is cleared first, then the inherited resetVidyo runs.
        resetUserInfo();
        resetVidyo();
    }

    @Override
    public void openDevMode() {
        super.openDevMode();
        // Adds a launcher shortcut labeled "TaltezaTest" that opens TestMainActivity; closeDevMode
        // removes the same shortcut.
        IntentUtil.addShortcut(this, TestMainActivity.class, "TaltezaTest");
    }

    @Override
    public void closeDevMode() {
        super.closeDevMode();
        IntentUtil.removeShortcut(this, TestMainActivity.class, "TaltezaTest");
    }

    /*-----------------------日志记录---------------------*/
    int logLineNumber = 6;

    /**
     * Holds one log entry for the on-screen list that handleLog keeps.
     */
    class LogInfo {
        public LogInfo(int level, String tag, String content) {
            this.level = level;
            this.tag = tag;
            this.content = content;
        }

        int level;
        String tag;
        String content;
    }

    /**
     * Newest entry first, holding at most logLineNumber entries.
     */
    ArrayList<LogInfo> logInfos = new ArrayList<LogInfo>();

    @Override
    public void handleLog(int level, String tag, String content) {
        // 非开发模式下只显示级别为1的日志
        if (!isDevMode()) {
            // Outside dev mode, only level 1 entries reach the list and all others are dropped.
            if (level != 1) {
                return;
            }
        }
        LogInfo logInfo = new LogInfo(level, tag, content);

        // The size is taken before the insert, so when it is already at the cap the oldest entry
        // is removed. For example, with 6 entries, inserting gives 7 and the entry at index 6 is
        // removed, leaving 6.
        int index = logInfos.size();
        logInfos.add(0, logInfo);
        if (index >= logLineNumber) {
            logInfos.remove(index);
        }

        // Each line is built as level-tag:content, and the lines are joined with <br> so the view
        // shows one entry per line.
        StringBuilder sb = new StringBuilder();
        for (LogInfo item : logInfos) {
            sb.append(LogUtil.getLevelString(item.level) + "-" + item.tag + ":"
                    + item.content + "<br>");
        }

        // The whole list is redrawn on every accepted log call.
        logView.setHtmlText(sb.toString());
    }
}

/*
 * Application subclass that stores itself as a static singleton on creation and registers a
 * receiver for connectivity-change broadcasts. It also records storage capacity and the initial
 * network state, and builds two debug views for traffic and logs. Dev mode is a plain flag toggled
 * through openDevMode and closeDevMode.
 */
package talteza.android.library.base;

import android.app.Application;

import talteza.android.library.entity.DeviceVolumeInfo;
import talteza.android.library.function.debug.LogView;
import talteza.android.library.function.debug.RealTimeTrafficView;
import talteza.android.library.receiver.ConnectionChangeReceiver;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.NetStatusUtil;
import talteza.android.library.utils.ReceiverUtil;

public class BasicApplication extends Application {

	public static final String ACTION_DOWNLOADER = "action.downloader";
	
	public static final String ACTION_SYSTEM_DOWNLOAD_SUCCESS = "action.system.download.success";
	
	public static final String ACTION_SYSTEM_SETTING_CHANGED = "action.system.setting.changed";
	
	public static final String ACTION_SYSTEM_APPLICATION_ALARM = "action.system.application.alarm";
	
	public RealTimeTrafficView realTimeTrafficView;
	
	public LogView logView;

	/**
	 * Static, so it can be read without the instance. onCreate seeds it from the current network
	 * state.
	 */
	public static boolean netAvailable;

	/**
	 * Starts false, and only openDevMode and closeDevMode change it.
	 */
	protected boolean devMode = false;
	
	public DeviceVolumeInfo deviceVolumeInfo; //手机储存容量信息

	public ConnectionChangeReceiver mConnectionChangeReceiver;

	protected static BasicApplication globalContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化全局上下文
		LogUtil.d("应用信息：包名[" + getPackageName() + "]、pid[" + android.os.Process.myPid() + "]");
		// Assigned before the receiver and views are created, so getInstance already returns this
		// for the rest of onCreate.
		globalContext = this;
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		ReceiverUtil.registReceiver("android.net.conn.CONNECTIVITY_CHANGE", mConnectionChangeReceiver);
		LogUtil.d("已注册[网络状态变化广播]");
		//初始化手机的储存容量信息
		deviceVolumeInfo = new DeviceVolumeInfo(this);
		netAvailable = NetStatusUtil.NetState(this);
		LogUtil.d("网络：" + (netAvailable ? "可用" : "不可用"));
		realTimeTrafficView = new RealTimeTrafficView(this);
		logView = new LogView(this);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static BasicApplication getInstance() {
		return globalContext;
	}

	public boolean isDevMode() {
		return devMode;
	}

	public void openDevMode() {
		devMode = true;
	}

	public void closeDevMode() {
		devMode = false;
	}
}

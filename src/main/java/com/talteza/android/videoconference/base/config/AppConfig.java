/*
 * Keeps app-wide settings in a private SharedPreferences file named "AppConfig", reached through
 * one eager singleton. Each setter commits a single key and each getter reads it back with a fixed
 * default. Stored here are the proxy string, the auto-login flag, the Base64-encoded account and
 * password, the Base64-encoded login JSON, and the last time video component initialization
 * failed. The notification flag alone goes through the library's AppSharedPreferences.
 */
package com.talteza.android.videoconference.base.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.entity.LoginInfo;

import talteza.android.library.global.AppSharedPreferences;

public class AppConfig {

	private static AppConfig instance = new AppConfig();
	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * The file is looked up from the application on every call rather than cached, so every method
	 * below uses the same private file. commit() writes synchronously before returning.
	 */
	public SharedPreferences getSP() {
		return MyApplication.getInstance().getSharedPreferences("AppConfig", Activity.MODE_PRIVATE);
	}

	/**
	 * 设置代理
	 * @param proxy
	 */
	public void setProxy(String proxy) {
		getSP().edit().putString("proxy", proxy).commit();
	}

	public String getProxy() {
		return getSP().getString("proxy", "");
	}

	/**
	 * Writes the marker "1" over the same "proxy" key that setProxy uses, so any stored proxy
	 * address is replaced and getProxy then returns "1".
	 */
	public void enableProxy() {
		getSP().edit().putString("proxy", "1").commit();
	}

	public void disableProxy() {
		getSP().edit().putString("proxy", "").commit();
	}

	/**
	 * 只要设置了代理就认为真正设置了代理，不论代理端口是否正确或者代理地址是否连通
	 * @return
	 */
	public boolean isSetProxy() {
		// True for any non-empty value, including the "1" written by enableProxy; only
		// disableProxy or an empty setProxy makes it false.
		return !TextUtils.isEmpty(getProxy());
	}


	/**
	 * 设置是否自动登录
	 * @param auth
	 */
	public void setAutoLogin(boolean auth) {
		getSP().edit().putBoolean("autoLogin", auth).commit();
	}

	/**
	 * 是否自动登录
	 * @return
	 */
	public boolean isAutoLogin() {
		return getSP().getBoolean("autoLogin", false);
	}

	/**
	 * 设置帐号和密码
	 * @param acct
	 * @param pwd
	 */
	public void setAcctPwd(String acct, String pwd) {
		// Joins account and password with ';' and Base64-encodes the bytes in the platform default
		// charset; e.g. ("bob", "x") is stored as the encoding of "bob;x".
		getSP().edit().putString("ap", Base64.encodeToString((acct + ";" + pwd).getBytes(),
				Base64.NO_WRAP)).commit();
	}

	/**
	 * 获取帐号和密码
	 * @return
	 */
	public String[] getAcctPwd() {
		final String content = getSP().getString("ap", null);
		if (!TextUtils.isEmpty(content)) {
			// Split limit 2 keeps any later ';' inside the password: "bob;a;b" gives ["bob",
			// "a;b"]. Returns null when nothing, or an empty string, was stored.
			return new String(Base64.decode(content.getBytes(), Base64.NO_WRAP)).split(";", 2);
		}
		return null;
	}

	/**
	 * 设置用户信息
	 * @param value
	 */
	public void setAcctInfo(String value) {
		getSP().edit().putString("ai", Base64.encodeToString((value).getBytes(),
				Base64.NO_WRAP)).commit();
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public LoginInfo getAcctInfo() {
		final String content = getSP().getString("ai", null);
		if (TextUtils.isEmpty(content)) {

			return null;
		}

		// Expects the Base64 of a JSON object matching LoginInfo, as written by setAcctInfo.
		return JSON.parseObject(new String(Base64.decode(content.getBytes(), Base64.NO_WRAP)), LoginInfo.class);
	}

	/**
	 * 是否显示消息通知栏
	 * @param visiable
	 */
	public void setAppNotificationVisiable(boolean visiable) {
		// Unlike the other settings, this flag lives in the library's AppSharedPreferences store,
		// not in the "AppConfig" file.
		AppSharedPreferences.getInstance().setFlag("appNotificationVisiable", visiable);
	}
	/**
	 * 是否显示消息通知栏
	 * @return
	 */
	public boolean appNotificationVisiable() {
		return AppSharedPreferences.getInstance().isFlagTrue("appNotificationVisiable");
	}

	/**
	 * 最后一次发送初始化视频组件失败的时间,格式为System.currentTimeMillis()
	 * @param currentTimeMillis
	 */
	public void setSendInitVideoComponentFailedLastTime(long currentTimeMillis) {
		getSP().edit().putLong("sendInitVideoComponentFailedLastTime", currentTimeMillis).commit();

	}

	/**
	 * 最后一次发送初始化视频组件失败的时间(long)<br/>
	 * Return -1 if not exist.
	 * @return
	 */
	public long getSendInitVideoComponentFailedLastTime() {
		// -1 marks a time that was never recorded, so callers can tell it apart from a real
		// millisecond timestamp.
		return getSP().getLong("sendInitVideoComponentFailedLastTime", -1);
	}
}

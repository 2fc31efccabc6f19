/*
 * Callbacks a login page supplies: its layout id, its components, whether it handles login itself,
 * the login-button action and video login events.
 */
package com.talteza.android.framework.vidyo.login;

import android.view.View;

/**
 * 登录页面模板，由具体的登录页面实现
 */
public interface ILoginTemplate {
	/** 登录页面布局 */
	int setContentLayout();

	/** 登录页面用到的组件 */
	LoginComponent setLoginComponent();

	/** true表示由页面自己处理登录（onLoginAction），false表示使用默认的视频组件登录 */
	boolean customProcess();

	void onLoginAction(View loginButton);

	/** 视频组件登录事件 */
	void handleVidyoLoginEvent(int eventType, Object data);
}

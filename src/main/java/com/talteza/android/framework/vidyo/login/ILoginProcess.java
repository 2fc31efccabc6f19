/*
 * initComponent receives the page's root View; controlFlow takes no arguments.
 */
package com.talteza.android.framework.vidyo.login;

import android.view.View;

/**
 * 登录流程：初始化登录组件、执行登录流程
 */
public interface ILoginProcess {
	void initComponent(View rootView);

	void controlFlow();
}

/*
 * Holds the fields sent with a login request: account, password, client type, server, operate
 * code, client info and configuration parameters, all as plain strings.
 */
package com.talteza.android.videoconference.base.entity;

import talteza.android.library.base.BaseBean;

/**
 * 登录请求需发送的参数封装
 *
 */
public class LoginParam extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String loginAcct;
	public String loginPwd;
	public String clientType;
	public String specServer;
	public String operateCode;
	public String clientInfo;
	public String cfgParams;

	public LoginParam() {
		super();
	}
}

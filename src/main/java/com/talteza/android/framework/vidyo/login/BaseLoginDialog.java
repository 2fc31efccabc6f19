package com.talteza.android.framework.vidyo.login;

/**
 * 作为登录页面的基类，基于此对象可以快速生成登录页面信息。
 *
 *
 */
public abstract class BaseLoginDialog implements ILoginTemplate, ILoginProcess {
	
	/** 登录组件代理类 */
	protected LoginProxy mLoginProxy;
}

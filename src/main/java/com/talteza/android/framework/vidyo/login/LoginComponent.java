/*
 * Describes which views a login screen uses: view ids, where -1 means unset, or, for included
 * layouts, ready EditText instances for account and password. includeView tells LoginProxy which
 * of the two to read, and checkField decides whether the component is accepted.
 */
package com.talteza.android.framework.vidyo.login;

import android.widget.EditText;

import talteza.android.library.base.BaseBean;
import talteza.android.library.global.ILoadingDialog;

public class LoginComponent extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * 登陆用到的组件实例，在填好值后，这里面需要的字段必须不能为空【除了loadingDialog】 <br/>
	 * 否则本实例不会被执行
	 */
	public int serverURLEditViewId = -1;
	public int userNameEditViewId = -1;
	public int passwordEditViewId = -1;
	public int loginButtonViewId = -1;
	
	/** 如果布局文件中存在include标签则需要指定 */
	public boolean includeView = false;
	public EditText acct, pwd;
	
	/** 登陆进度提示开启关闭接口回调，可不填，不填时不显示等待状态 */
	public ILoadingDialog loadingDialog;

	/**
	 * 本实例需要进行初始化这些组件所代表的id，组件的含义如下： <br/>
	 * serverURLEditViewId：服务器地址输入框 <br/>
	 * userNameEditViewId：登录名输入框 <br/>
	 * passwordEditViewId：密码输入框 <br/>
	 * loginButtonViewId：登陆按钮 <br/>
	 * @param serverURLEditViewId
	 * @param userNameEditViewId
	 * @param passwordEditViewId
	 * @param loginButtonViewId
	 */
	public LoginComponent(int serverURLEditViewId, int userNameEditViewId, int passwordEditViewId, int loginButtonViewId) {
		this.serverURLEditViewId = serverURLEditViewId;
		this.userNameEditViewId = userNameEditViewId;
		this.passwordEditViewId = passwordEditViewId;
		this.loginButtonViewId = loginButtonViewId;
	}
	
	/**
	 * 本方法是处理include标签的初始化，服务器地址输入框和登陆按钮的id依然需要赋值，
	 * 用户名输入框和密码输入框需要为他们的实例赋值。
	 * @param serverURLEditViewId
	 * @param loginButtonViewId
	 * @param acct
	 * @param pwd
	 */
	public LoginComponent(int serverURLEditViewId, EditText acct, EditText pwd, int loginButtonViewId) {
		this.serverURLEditViewId = serverURLEditViewId;
		this.acct = acct;
		this.pwd = pwd;
		this.loginButtonViewId = loginButtonViewId;
		
		includeView = true;
	}

	/**
	 * 检查必要的登录组件是否都已指定
	 */
	public boolean checkField() {
		// The server URL and button ids are always required; account and password each pass with
		// either an id or an instance. For example, the second constructor leaves
		// userNameEditViewId at -1 but passes when acct is non-null, and fails if null was given.
		return  !(-1 == serverURLEditViewId || (-1 == userNameEditViewId && acct == null)
		   || (-1 == passwordEditViewId && pwd == null) || -1 == loginButtonViewId);
	}
}

/*
 * A login screen base that hands layout, view binding and flow control to a LoginProxy, acting
 * itself as both the activity and the login template.
 */
package com.talteza.android.framework.vidyo.login;

import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;

/**
 * <p> 该应用的入口activity
 *     实际视频入口地址为{@link LoginProxy#startLogin()}
 *</p>
 *
 */
public abstract class BaseLoginActivity extends BaseVidyoActivity implements ILoginTemplate, ILoginProcess {

	/** 登录组件代理类 */
	protected LoginProxy mLoginProxy;

	@Override
	public void initView() {
		// The proxy must exist first, because it supplies the layout id and registers the login
		// event listener that onDestroy removes.
		mLoginProxy = new LoginProxy(this, this);
		setContentView(mLoginProxy.contentLayoutId);
		initComponent(getRootView());
	}

	@Override
	public void initComponent(View rootView) {
		mLoginProxy.initComponent(rootView);
	}

	@Override
	public void controlFlow() {
		mLoginProxy.controlFlow();
	}

	/**
	 * 取得登录代理对象
	 */
	public LoginProxy getLoginProxy() {
		return mLoginProxy;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoginProxy.removeListener();
	}
}

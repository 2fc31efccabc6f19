/*
 * Runs a login screen by binding the views that a template's LoginComponent declares, validating
 * input and starting the native video login. The constructor registers an event listener on the
 * native interface, and removeListener must later remove it. A click goes through startLogin to
 * controlFlow, which either initializes the native side and calls login itself or hands over to
 * the template. Login results return as events forwarded to handleVidyoLoginEvent.
 */
package com.talteza.android.framework.vidyo.login;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.framework.vidyo.core.BaseVidyoApplication;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.video.library.R;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ToastUtil;

public class LoginProxy implements ILoginProcess {

	/** 登录具体操作对象 */
	public ILoginTemplate mLoginTemplate;
	public int contentLayoutId;

	/** 框架中的Activity代理，封装了一些页面操作方法 代理为了对原页面进行扩展 */
	public BaseVidyoActivity mBaseVidyoActivity;
	/** 该应用的代理，和BaseVidyoActivity的作用相同 */
	public BaseVidyoApplication mBaseVidyoApplication;
	/** 登录组件 */
	public LoginComponent mLoginComponent;

	//登录页面的几个组件对象
	public EditText etServerURL;
	public EditText etUserName;
	public EditText etPassword;
	public View btnLogin;

	public LoginProxy(BaseVidyoActivity activity, ILoginTemplate loginTemplate) {
		mBaseVidyoActivity = activity;
		mBaseVidyoApplication = mBaseVidyoActivity.getVidyoApplication();

		mLoginTemplate = loginTemplate;
		// handler is a field initializer, so it is already set when the constructor registers it
		// below.
		contentLayoutId = mLoginTemplate.setContentLayout();

		//需要监听视频通话是否登录成功的事件消息
		mBaseVidyoApplication.getNativeInterface().addOutputEventListener(handler);
	}

	/**
	 * 初始化登录组件并绑定登录按钮
	 */
	@Override
	public void initComponent(View rootView) {
		mLoginComponent = mLoginTemplate.setLoginComponent();
		if (mLoginComponent == null || !mLoginComponent.checkField()) {
			throw new NullPointerException("必要的登陆组件必须全部指定");
		}

		// A view that is not an EditText makes the cast throw; the error is logged here and the
		// field stays null, so the null check below reports it.
		try {
			//有可能没有指定EditText，方便调试，将查找按钮放到try块中
			etServerURL = (EditText) rootView.findViewById(mLoginComponent.serverURLEditViewId);

			if (mLoginComponent.includeView) {
				etUserName = mLoginComponent.acct;
				etPassword = mLoginComponent.pwd;
			} else {
				etUserName = (EditText) rootView.findViewById(mLoginComponent.userNameEditViewId);
				etPassword = (EditText) rootView.findViewById(mLoginComponent.passwordEditViewId);
			}
		} catch (Exception e) {
            LogUtil.d("请检查登陆用到的输入组件是否泛化于EditText");
			e.printStackTrace();
		}

		btnLogin = rootView.findViewById(mLoginComponent.loginButtonViewId);

		// This check also catches ids missing from the layout, for which findViewById returns
		// null.
		if (etServerURL == null || etUserName == null || etPassword == null || btnLogin == null) {
			throw new NullPointerException("初始化登陆组件失败，请检查布局中是否包含声明的组件");
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
	}

	/**
	 * Only the click path checks the network; BaseLoginActivity.controlFlow calls controlFlow
	 * directly and skips this check.
	 */
	public void startLogin() {
		//判断可用网络
		if (!BaseVidyoApplication.netAvailable) {
			stopLoadingDialog();
			ToastUtil.showToast(mBaseVidyoActivity,
					mBaseVidyoActivity.getString(R.string.tx_login_toast_net_disable));
			return;
		}

		controlFlow();
	}

	/**
	 * 登陆流程控制，责任链
	 */
	@Override
	public void controlFlow() {
		// With customProcess false, this class does the login itself; with true, only the input is
		// validated and the template's onLoginAction gets the button.
		if( !mLoginTemplate.customProcess()) {
			if (!inspectParams()) {
				return;
			}
			startLoadingDialog();

			// The certificates are written before initialize. Its Boolean result reaches
			// workThreadIsDone, which calls login on success, or otherwise closes the dialog and
			// shows a toast.
			ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {

				@Override
				public Boolean runInWorkThread() {
					CertificateManager.writeCaCertificates();
					return mBaseVidyoApplication.getNativeInterface().initialize(mBaseVidyoActivity);
				}

				@Override
				public void workThreadIsDone(Boolean result) {
					if (result) {
						mBaseVidyoApplication.getNativeInterface().login(getServerURL(), getUserName(), getPassword());
					} else {
						stopLoadingDialog();
						ToastUtil.showToast(mBaseVidyoActivity, "视频组件初始化失败");
					}
				}
			}).startThread();

		} else {
			if (inspectParams()) {
				mLoginTemplate.onLoginAction(btnLogin);
			}
		}
	}

	/**
	 * 取得服务器地址
	 */
	public String getServerURL() {
		// Returns null only when getText is null; inspectParams treats that like empty text.
		return etServerURL.getText() != null ? etServerURL.getText().toString() : null;
	}

	/**
	 * 取得登录用户名
	 */
	public String getUserName() {
		return etUserName.getText() != null ? etUserName.getText().toString() : null;
	}

	/**
	 * 取得登录密码
	 */
	public String getPassword() {
		return etPassword.getText() != null ? etPassword.getText().toString() : null;
	}

	/**
	 * 检查地址栏、用户名、密码是否合法
	 */
	private boolean inspectParams() {
		// Fields are checked in the order server, user, password, and only the first empty one
		// gets an error. With user and password both empty, only the user field is marked.
		if (TextUtils.isEmpty(getServerURL())) {
			etServerURL.setError("服务器地址不能为空");
			return false;
		} else if (TextUtils.isEmpty(getUserName())) {
			etUserName.setError("用户名不能为空");
			return false;
		} else if (TextUtils.isEmpty(getPassword())) {
			etPassword.setError("密码不能为空");
			return false;
		}

		return true;
	}

	/*
		登录回调结果处理
	*/
	private VidyoEventListener handler = new VidyoEventListener()
	{
		@Override
		public void onEvent(VidyoEvent vidyoEvent) {
			mLoginTemplate.handleVidyoLoginEvent(vidyoEvent.event, vidyoEvent.params);
		}
	};

	/**
	 * 一定 一定 一定 要由baseActivity调用才行
	 */
	public void removeListener() {
		// Undoes the registration made in the constructor; without it the native interface keeps
		// holding the handler and its template.
		mBaseVidyoApplication.getNativeInterface().removeOutputEventListener(handler);
	}

	//登录过程中的等待会话回调
	public void startLoadingDialog() {
		// Requires initComponent to have run, since mLoginComponent is null before that; a null
		// loadingDialog makes this do nothing.
		if (mLoginComponent.loadingDialog != null) {
			mLoginComponent.loadingDialog.startLoadingDialog();
		}
	}
	//登录结束，结束加载会话窗口回调
	public void stopLoadingDialog() {
		if (mLoginComponent.loadingDialog != null) {
			mLoginComponent.loadingDialog.stopLoadingDialog();
		}
	}

	/**
	 * 给ServerURLEditText添加TextWatcher
	 * @param watcher
	 */
	public void addServerURLWatcher(TextWatcher watcher) {
		// Also needs initComponent first, because etServerURL is null until then.
		etServerURL.addTextChangedListener(watcher);
	}
}

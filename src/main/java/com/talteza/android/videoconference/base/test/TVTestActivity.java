/*
 * Provides a Vidyo render screen that logs in through AssistService. The service is bound in
 * onResume and unbound in onPause, and the field holding it is cleared then. Login works only
 * while the screen is resumed and the binding has completed. The login reply is handled through a
 * RequestCallback, whose exception and cancel cases are ignored.
 */
package com.talteza.android.videoconference.base.test;

import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talteza.android.framework.vidyo.core.BaseVidyoRenderFragmentActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.LoginParam;
import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.ViewUtil;

public class TVTestActivity extends BaseVidyoRenderFragmentActivity {

	AssistService assistService;

	EditText etUserName;
	EditText etPwd;
	Button btnLogin;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		etUserName = (EditText) findViewById(R.id.et_username);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		
		ViewUtil.setOnClickListener(this, R.id.btn_login, new View.OnClickListener() {
			
			public void onClick(View v) {
				startLogin();
			}
		});
	}

	/** 开始执行登陆操作 */
	private void startLogin() {
		// The service is null before binding completes and after onPause, and then the click does
		// nothing.
		if (assistService == null)
			return;

		String userName = etUserName.getText().toString();
		String pwd = etPwd.getText().toString();
		// Both fields must be non-empty; otherwise a toast is shown and no request is sent.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(userName)) {
			TaltezaUtil.showToast(this, "请检查输入是否正确");
			return;
		}

		LoginParam param = new LoginParam();
		param.clientType = "android";
		param.loginAcct = userName;
		param.loginPwd = pwd;
		// The request always declares an android client, a server choice of "auto", and device
		// info from TaltezaUtil.
		param.specServer = "auto";
		param.clientInfo = TaltezaUtil.getDeviceInfo(this);
		assistService.taltezaLogin(param, null, new RequestCallback() {

			public void onSuccess(HttpResult httpResult) {
				// User info is read from MyApplication after the call, and the loading indicator
				// is stopped before it is checked.
				LoginInfo loginInfo = MyApplication.getUserInfo();
				httpResult.stopLoading();
				if(loginInfo != null){
					loginInfo.isLoginSuccess();
				}
			}
			// Exceptions and cancellation are ignored, with no message to the user.
			public void onException(HttpResult httpResult) {}
			@Override
			public void onCancel(HttpResult httpResult) {}
		});
	}

	@Override
	protected int setRenderViewContainer() {
		return R.id.video_container;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionUtil.connectService(this, 
				new ConnectionUtil.ServiceConnectionInterface<AssistService>() {

					@Override
					public void connectSuccess(AssistService service) {
						// The service is stored only when connectSuccess is called; until then
						// startLogin returns early.
						assistService = service;
					}

					@Override
					public void connectDisconnected(ComponentName name) {}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionUtil.disconnectService(this, AssistService.class);
		assistService = null;
	}
	
	@Override
	protected int setCustomLayout() {
		// Supplies this screen's layout to the render base class.
		return R.layout.activity_tv_test;
	}
}

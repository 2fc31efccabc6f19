/*
 * Runs the sign-in screen. process() builds the exit dialog, the network-type chooser and the
 * settings toggles, and prefills the server, account and password fields from stored config.
 * onResume binds the assist and message services, and the first assist binding may start an
 * automatic login. onPause unbinds both services and detaches the license-helper listener.
 * onLoginAction sends the form and the chosen network type, and on success saves the server URL
 * and account history and opens the main menu. The performLogin flag links these paths: while the
 * license helper is still signing in to its backup server, the login waits, and the helper's
 * success callback runs it again.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.login.BaseLoginActivity;
import com.talteza.android.framework.vidyo.login.LoginComponent;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.LoginParam;
import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.LisenceHelper;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.LoginEditText;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import talteza.android.library.base.thread.ThreadManager;
import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.global.AlarmService;
import talteza.android.library.global.AppManager;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.GetParam;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

public class LoginActivity extends BaseLoginActivity {

	/**
	 * Built in process() and shown by onBackPressed in place of the default back behaviour.
	 */
	private TaltezaMessageDialog exitDialog;

	/**
	 * Assigned on every successful bind in onResume; onLoginAction sends the login request through
	 * it.
	 */
	protected AssistService assistService;
	private MessageService messageService;
	/**
	 * Sent as LoginParam.specServer. It starts as "auto", the same value as the item built with
	 * the extra true flag in netChoiceDialog, and takes the value of whichever item the user
	 * picks.
	 */
	private String netType = "auto";

	/**
	 * onResume rebinds the assist service on every resume, so compareAndSet lets only the first
	 * successful bind trigger auto-login; returning to this screen from another one does not log
	 * in again.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);
	
	private ListChoiceDialog netChoiceDialog;
	
	/**
	 * 是否已经开始执行登陆
	 */
	boolean performLogin;

	/**
	 * 注意：login注册一定要放在resume里
	 */
	LisenceHelper.Callback callback = new LisenceHelper.Callback() {
		// Called by the license helper after its backup-server login. If a platform login was
		// requested while that was running, performLogin is still true and onLoginAction is
		// re-entered with a null view, which it never reads.
		@Override
		public void onSuccess(int loginCount) {
			
			// 备用服务器登陆成功后，继续执行平台登陆
			if (performLogin) {
				LogUtil.d("LisenceHelper 登陆备用服务器成功，开始登陆到平台");
				onLoginAction(null);
			}
			
			createJoinConferenceShortcut();
		}

		// A failure is not acted on here.
		@Override
		public void onFailed(int loginCount, int maxCount) {
		}
	};

	@Override
	public void process() {
		// The background image is loaded only in portrait orientation; in landscape nothing is
		// loaded at this point.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyApplication.getImageLoader().display(findViewById(R.id.layout_root), "assets/bg_activity_login.png");
		}

		exitDialog = new TaltezaMessageDialog(this);
		exitDialog.setTitle(getString(R.string.tx_hint));
		exitDialog.setContentText(getString(R.string.tx_dialog_are_you_sure_exit_application));
		exitDialog.setBottomBtn(getString(R.string.tx_exit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				// The exit callback stops message receiving if the message service is bound,
				// broadcasts a stop request on the daemon control action, then resets application
				// state.
				AppManager.getAppManager().AppExit(LoginActivity.this, new AppManager.IAppExitCallback() {
					@Override
					public void callback() {
						if (messageService != null) {
							messageService.stopReceiverMessage();
						}
						
						Intent serviceControl = new Intent("action.talteza.system.daemon.service.control");
						serviceControl.putExtra("stop", true);
						sendBroadcast(serviceControl);
						
						MyApplication.getInstance().resetApp();
					}
				});
			}
		}, getString(R.string.tx_point_wrong));
		// 当用户信息不为空而且已经登录成功的,直接进入主界面
		if (MyApplication.getUserInfoJustFlash() != null && MyApplication.getUserInfoJustFlash().isLoginSuccess()) {
			startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
			finish();
		}
		
		// Every edit of the server field is copied into the shared server info so later requests
		// follow what the user typed; an empty field resets it through initURL instead.
		getLoginProxy().addServerURLWatcher(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s == null) {
					return;
				}
				String serverURL = s.toString();
				if (!TextUtils.isEmpty(serverURL)) {
					MyApplication.serverInfo().setServerURL(serverURL);
				} else {
					MyApplication.serverInfo().initURL();	// 若没有，则初始化一下
				}
			}
		});
		getLoginProxy().etServerURL.setText(MyApplication.serverInfo().getServerURL());
		
		if (MyApplication.getInstance().isDevMode()) {
			ViewUtil.visiable(this, R.id.layout_edit_server_url);
		}

		ViewUtil.visiable(this, R.id.layout_edit_server_url);
		// The URL saved after the last successful login takes precedence, and a fixed default is
		// used when none is stored; either way it replaces the value set from server info a few
		// lines above.
		String url = AppSharedPreferences.getInstance().getValue("client_server_url");
		if (TextUtils.isEmpty(url)) {
			url = "meeting.example/";
		}
		getLoginProxy().etServerURL.setText(url);
		// The stored account fills the username when the array has at least one element. The
		// password is filled only when auto-login is on and the array has exactly two elements, so
		// {"user1"} fills the name alone and {"user1","pw"} with auto-login off does the same.
		String[] acctPWDArr = AppConfig.getInstance().getAcctPwd();

		if (acctPWDArr != null && acctPWDArr.length > 0) {
			LogUtil.d("acctId->" + getLoginProxy().etUserName.getId() + "、un->" + acctPWDArr[0]);
			getLoginProxy().etUserName.setText(acctPWDArr[0]);
		}

		if (AppConfig.getInstance().isAutoLogin() && acctPWDArr != null && acctPWDArr.length == 2) {
			getLoginProxy().etPassword.setText(acctPWDArr[1]);
		}
		getLoginProxy().etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		getLoginProxy().etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action hides the keyboard and starts a login; returning true
				// consumes it, and any other action returns false and gets default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					getLoginProxy().startLogin();
					return true;
				}
				return false;
			}
		});

		getLoginProxy().removeListener();
		
		CheckBox cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		// The checkbox is set before its listener is attached below, so this initial state is not
		// written back to AppConfig.
		cbAutoLogin.setChecked(AppConfig.getInstance().isAutoLogin());
		
		ViewUtil.setOnCheckChangeListener(this, R.id.cb_auto_login, new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig.getInstance().setAutoLogin(isChecked);
			}
		});
		
		ViewUtil.setOnClickListener(this, R.id.join_conference, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login screen is finished so that back from the join screen does not return
				// here.
				Intent conferenceJoinAction = new Intent(LoginActivity.this, ConferenceJoinActivity.class);
				startActivity(conferenceJoinAction);
				LoginActivity.this.finish();
			}
		});
		
		// 展开或收起登陆设置
		ViewUtil.setOnClickListener(this, R.id.btn_net_setting, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View settingLayout = findViewById(R.id.layout_login_setting);
				ImageView mini = (ImageView) findViewById(R.id.iv_arrow_mini);
				// Toggles the settings panel and its arrow icon. On expand it scrolls to the
				// bottom so the newly shown panel is visible; the null check allows a layout
				// without the scroll view.
				if (settingLayout.getVisibility() == View.VISIBLE) {
					settingLayout.setVisibility(View.GONE);
					mini.setImageResource(R.drawable.ic_arrow_mini_down);
				} else {
					settingLayout.setVisibility(View.VISIBLE);
					mini.setImageResource(R.drawable.ic_arrow_mini_up);
					
					ScrollView sv = (ScrollView) findViewById(R.id.sv);
					if (sv != null) {
						sv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}
			}
		});
		
		ViewUtil.setOnCheckChangeListener(this, R.id.cb_set_proxy_enable, new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setSimpleCheckValue("vidyoProxy", isChecked);
			}
		});
		
		// The listener above is already attached, so setting the stored value here runs it and
		// writes that same value back under "vidyoProxy".
		CheckBox cbEnablePorxy = (CheckBox) findViewById(R.id.cb_set_proxy_enable);	// 初始化操作
		cbEnablePorxy.setChecked(PreferenceUtil.getSimpleCheckValue("vidyoProxy"));
		
		ViewUtil.setOnClickListener(this, R.id.tv_forget_pw, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the find-password page in the browser and adds the account as the "cd"
				// parameter only when a username has been entered.
				GetParam param = new GetParam(MyApplication.serverInfo().findPwdURL, "");
				String userName = getLoginProxy().getUserName();
				if (!TextUtils.isEmpty(userName)) {
					param.addParam("cd", userName);
				}
				IntentUtil.redirectWithBrowser(LoginActivity.this, param);
			}
		});
		
		netChoiceDialog = new ListChoiceDialog(this);
		ArrayList<ChoiceItemInfo> list = new ArrayList<>();
		// Each item's value, not its label, becomes netType.
		list.add(new ChoiceItemInfo(getString(R.string.tx_login_dialog_item_auto), "auto", true));
		list.add(new ChoiceItemInfo(getString(R.string.tx_login_dialog_item_dx), "chinatelecom"));
		list.add(new ChoiceItemInfo(getString(R.string.tx_login_dialog_item_lt), "chinaunicom"));
		list.add(new ChoiceItemInfo(getString(R.string.tx_login_dialog_item_yd), "cmcc"));
		list.add(new ChoiceItemInfo(getString(R.string.tx_login_dialog_item_hw), "overseas"));
		netChoiceDialog.addListData(list);
		
		netChoiceDialog.setOnChoiseListener(new OnItemChoise() {
			
			@Override
			public void onChoised(ChoiceItemInfo choiceResult, int position) {
				// The label is shown and the value stored only in the field, so a new activity
				// starts again at "auto".
				ViewUtil.setText(LoginActivity.this, R.id.tv_net_type, choiceResult.text);
				netType = choiceResult.value;
			}
		});
		
		ViewUtil.setOnClickListener(this, R.id.layout_operator_chooose, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				netChoiceDialog.showAtScreenCenter();
			}
		});
		
		// 欢迎页面
		if (!AppSharedPreferences.getInstance().isFlagTrue("launchGuideActivity")) {
			// The flag is set before the guide starts, so the guide appears only on the first
			// launch.
			AppSharedPreferences.getInstance().setFlag("launchGuideActivity", true);
			Intent guideIntent = new Intent(this, GuideActivity.class);
			startActivity(guideIntent);
		}
		
		createJoinConferenceShortcut();
		LogUtil.d("vidyo version->" + getVidyoInterface().getVidyoLibVersion());
		
	}
	
	@Override
	public void onLoginAction(View view) {
		// Set first so the license callback can resume this login if the method returns early
		// below.
		performLogin = true;
		TaltezaUtil.updateMsgServiceNotification(this, R.string.tx_service_notification_in_login);
		InputMethodUtil.dismissInputMethod(LoginActivity.this, getLoginProxy().etPassword);
		
		// The loading dialog is shown before the early return, so the user sees progress while
		// waiting for the backup-server login.
		getLoginProxy().startLoadingDialog();
		
		if (LisenceHelper.getInstance().isInLogin()) {
			LogUtil.d("LisenceHelper 登陆备用服务器进行中，等待登陆成功之后再执行平台登录");
			return;
		}
		
		// Hides the logged-in-elsewhere hint that onResume may have shown.
		ViewUtil.gone(this, R.id.tv_hint);
		
		LoginParam loginParam = new LoginParam();
		loginParam.clientType = "android";
		loginParam.loginAcct = getLoginProxy().getUserName();
		loginParam.loginPwd = getLoginProxy().getPassword();
		loginParam.specServer = netType;
		loginParam.clientInfo = TaltezaUtil.getDeviceInfo(this);
		
		// Success is judged from the application's stored user info, not from the result object.
		// Only a successful login saves the server URL and account history, starts the alarm
		// service, clears performLogin and moves to the main menu; otherwise the screen stays and
		// performLogin stays true.
		assistService.taltezaLogin(loginParam, getLoginProxy().mLoginComponent.loadingDialog, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				LoginInfo loginInfo = MyApplication.getUserInfo();
				result.stopLoading();
				if (loginInfo != null && loginInfo.isLoginSuccess()) {
					AppSharedPreferences.getInstance().setValue("client_server_url", getLoginProxy().getServerURL());
					ViewUtil.saveHistory("act_login_acct", (AutoCompleteTextView) getLoginProxy().etUserName);
					
					// 启动闹钟服务
					ConnectionUtil.startService(AlarmService.class);
					
					performLogin = false;
					
					Intent login = new Intent(LoginActivity.this, MainMenuActivity.class);
					startActivity(login);
					LoginActivity.this.finish();
				}
			}

			@Override
			public void onCancel(HttpResult result) {
			}

			@Override
			public void onException(HttpResult result) {
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置通知栏消息
		TaltezaUtil.updateMsgServiceNotification(this, R.string.tx_please_login);
		
		// The hint is shown when the intent carries otherPlaceLogin set to true.
		if (getIntent().getBooleanExtra("otherPlaceLogin", false)) {
			ViewUtil.visiable(this, R.id.tv_hint);
		}
		
		ConnectionUtil.connectService(this, new ConnectionUtil.ServiceConnectionInterface<AssistService>() {

			@Override
			public void connectSuccess(AssistService t) {
				assistService = t;
				if (initialized.compareAndSet(false, true)) {
					// An isAutoLogin intent extra overrides the stored auto-login setting; without
					// the extra, the config value decides.
					if (getIntent().getBooleanExtra("isAutoLogin", AppConfig.getInstance().isAutoLogin())) {
						getLoginProxy().startLogin();
					}
				}
			}

			@Override
			public void connectDisconnected(ComponentName arg0) {
			}
		});
		
		ConnectionUtil.connectService(this, new ConnectionUtil.ServiceConnectionInterface<MessageService>() {

			@Override
			public void connectSuccess(MessageService t) {
				messageService = t;
			}

			@Override
			public void connectDisconnected(ComponentName arg0) {
			}
		});
		
		// The callback is registered only while the helper is mid-login and is cleared again in
		// onPause, so it is never delivered to a paused screen.
		if (LisenceHelper.getInstance().isInLogin()) {
			LisenceHelper.getInstance().setLoginListener(callback);
		}
	}

	@Override
	public boolean customProcess() {
		return true;
	}

	/**
	 * Back never closes the screen directly; it asks for exit confirmation, and confirming exits
	 * the whole application.
	 */
	@Override
	public void onBackPressed() {
		exitDialog.showAtScreenCenter();
	}

	@Override
	public int setContentLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void handleVidyoLoginEvent(int eventType, Object data) {
	}

	@Override
	public LoginComponent setLoginComponent() {
		LoginEditText etUserName = (LoginEditText) findViewById(R.id.et_acct);
		etUserName.initView(R.drawable.ic_login_acct_n, R.drawable.ic_login_acct_c, getString(R.string.tx_login_hint_input_acct));
		
		LoginEditText etPassword = (LoginEditText) findViewById(R.id.et_pwd);
		etPassword.initView(R.drawable.ic_login_pwd_n, R.drawable.ic_login_pwd_c, getString(R.string.tx_login_hint_input_ps), true);
		
		// The history key matches the one the successful login writes through saveHistory, so
		// saved accounts appear as suggestions.
		etUserName.setAutoComplete(this, "act_login_acct", 5);
		etUserName.getInputView().setDropDownBackgroundResource(R.color.white);
		
		// The server field and login button are passed by id, while the user and password fields
		// are passed as the inner input views of the LoginEditText wrappers.
		LoginComponent loginComponent = new LoginComponent(R.id.et_server_url, etUserName.getInputView(), etPassword.getInputView(), R.id.btn_login);
		TaltezaLoadingDialog dialog = new TaltezaLoadingDialog(this);
		dialog.setOnDialogCancelListener(new TaltezaLoadingDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				// Cancelling the loading dialog clears performLogin, so a later backup-server
				// success does not resume a login the user abandoned.
				performLogin = false;
			}
		});
		
		loginComponent.loadingDialog = dialog;
		return loginComponent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These unbinds pair with the binds in onResume, so each resume binds both services
		// afresh.
		ConnectionUtil.disconnectService(this, AssistService.class);
		ConnectionUtil.disconnectService(this, MessageService.class);
		
		LisenceHelper.getInstance().setLoginListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops every task held by ThreadManager when this screen is destroyed.
		ThreadManager.getInstance().stopAll();
	}
	
	private void createJoinConferenceShortcut() {
	}
}

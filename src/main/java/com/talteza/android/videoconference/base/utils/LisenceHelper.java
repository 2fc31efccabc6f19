/*
 * Signs the video component in on a license-holding portal and reports each step to the server
 * log. login() registers the event listener, writes CA certificates and initializes the native
 * interface on a worker thread. getRegistInfo() then asks the server for a registration account
 * and calls videoLogin with it, or with a generated account on portals[0] when none comes back.
 * Native events drive the rest: failures retry, server errors and a lack of licenses move to
 * portals[1], and success detaches the listener and stores a flag. The login calls, the listener
 * and the log helpers all share state, count, portal and acct.
 */
package com.talteza.android.videoconference.base.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.LisenceRegInfo;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ThreadUtil;

//Lisence登陆 优先使用服务器下发的注册账号登陆，失败时使用内置账号重新登陆
public class LisenceHelper {
	/**
	 * Created lazily on the first getInstance call; the constructor is public, so other instances
	 * can exist alongside this one.
	 */
	private static LisenceHelper lisenceHelper;
	public String[] portals = { "portal1.example", "portal2.example" };
	public String acctPrefix = "user";
	public String pwdBuildin = "<builtin-password>";

	public String portal = portals[0];
	public String acct;
	public String pwd;
	ICoreInterface vidyoInterface = null;
	/**
	 * 0 before any attempt, 1 while a login is pending, 2 after success; isInLogin and isSuccess
	 * read it.
	 */
	public int state = 0;

	public static LisenceHelper getInstance() {
		if (lisenceHelper == null) {
			lisenceHelper = new LisenceHelper();
		}
		return lisenceHelper;
	}

	public LisenceHelper() {
		vidyoInterface = VidyoHelper.getInstance().getNativeInterface();
	}

	public static boolean completeLisenceTask() {
		// True once loginSuccess has stored the flag, also in later runs of the app, since the
		// flag lives in shared preferences.
		return AppSharedPreferences.getInstance().isFlagTrue("perform_lisence_mechanism");
	}

	private String clientType;

	public void login(final Activity activity) {
		// Sets the acctType sent to the server and the prefix of every log name, e.g.
		// "guest_v_license_begin".
		clientType = "com.general.android.videoconference.guest".equals(activity.getPackageName()) ? "guest" : "user";
		// Registered before initialization so every login event reaches the listener; loginSuccess
		// removes it again.
		vidyoInterface.addOutputEventListener(listener);
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {
			@Override
			public Boolean runInWorkThread() {
				CertificateManager.writeCaCertificates();
				return vidyoInterface.initialize(activity);
			}

			@Override
			public void workThreadIsDone(Boolean result) {
				// When initialization fails, no login is attempted and state stays 0.
				if (result) {
					getRegistInfo();
				}
			}
		}).startThread();
	}

	private void videoLogin() {
		portal = portals[0];
		// Math.random() lies in [0,1), so type is 0 to 299 and a 0 becomes 1; e.g. 0.5 gives 150
		// and the account acctPrefix + "150".
		int type = (int) (Math.random() * 300);
		acct = acctPrefix + (type < 1 ? 1 : type);
		pwd = pwdBuildin;
		videoLogin(portal, acct, pwd);
	}

	private void videoLoginWith2() {
		portal = portals[1];
		int type = (int) (Math.random() * 300);
		acct = acctPrefix + (type < 1 ? 1 : type);
		pwd = pwdBuildin;
		videoLogin(portal, acct, pwd);
	}

	private void videoLogin(String portal, String account, String pwd) {
		state = 1;
		vidyoInterface.login(portal, account, pwd);
		LogUtil.d("videooLogin() 开始视频组件登录到备用服务器：" + "\n----------\nurl->" + portal + "\nacct->" + account + "\npwd->******" + "\n----------");
		// Rises once per attempt and is never reset, so callbacks and logs get the running number
		// of tries made by this instance.
		count++;
		sendLisenceLog(clientType + "_v_license_begin", "", 0);
	}

	public void getRegistInfo() {
		ServerInfo info = MyApplication.serverInfo();
		PostParam param = new PostParam(info.serverHttpURL, "dataproc.htm");
		List<DataMaintain> paramInfo = new ArrayList<>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = "global_license_reg_get";
		maintain.opType = "get";
		maintain.clientType = "android";
		maintain.clientInfo = TaltezaUtil.getDeviceInfo(MyApplication.getInstance());
		maintain.acctType = clientType;
		paramInfo.add(maintain);
		param.addParam("dataList", JSONArray.toJSONString(paramInfo));
		HttpRequestUtil.sendRequest(MyApplication.getInstance(), param, new RequestCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				if (!TextUtils.isEmpty(result.jsonResult)) {
					// Only the first entry of resultList is used, after decode(); an empty body or
					// a missing or empty list falls through to the generated-account login below.
					List<LisenceRegInfo> infoList = JsonUtil.getList(result.jsonResult, "resultList", LisenceRegInfo.class);
					if (infoList != null && !infoList.isEmpty()) {
						LisenceRegInfo info = infoList.get(0).decode();
						portal = info.regUrl;
						acct = info.regAcct;
						pwd = info.regPwd;
						videoLogin(portal, acct, pwd);
						return;
					}
				}
				videoLogin();
			}

			@Override
			public void onException(HttpResult result) {
				// A failed request also falls back to a generated account; a cancelled one starts
				// no login and leaves state unchanged.
				videoLogin();
			}

			@Override
			public void onCancel(HttpResult result) {

			}
		});
	}

	VidyoEventListener listener = new VidyoEventListener() {
		@Override
		public void onEvent(VidyoEvent event) {
			// Each failure branch reports to the callback first, then logs, then starts the next
			// attempt, so the count passed is the number of the attempt that failed.
			switch (event.event) {
			// 登陆成功
			case -1000:
				sendLisenceLog(clientType + "_v_license_success", "", count);
				loginSuccess();
				break;
			// 登陆失败
			case -1001:
				LogUtil.d("JniCallbackLoginFail 登陆失败");
				if (callback != null) {
					callback.onFailed(count, -1);
				}
				sendLisenceLog(clientType + "_v_license_failed", "", count, -1);
				// Each such failure starts a fresh generated account on portals[0]; only a success
				// event removes the listener and ends the retries.
				videoLogin();
				break;
			// 登陆失败 (JniCallbackUserInputError)
			case -1010:
				int code = (Integer) event.params;
				if (callback != null) {
					callback.onFailed(count, code);
				}
				sendLisenceLog(clientType + "_v_license_failed", "", count, code);
				// Only these four codes start another attempt; any other code is reported and
				// logged, but no new login begins and state stays 1.
				if (401 == code) {
					LogUtil.d("JniCallbackUserInputError 登陆失败 账号密码错误");
					videoLogin();
				} else if (28 == code) {
					LogUtil.d("JniCallbackUserInputError 登陆失败 超时");
					videoLogin();
				} else if (2002 == code || 500 == code) {
					LogUtil.d("JniCallbackUserInputError 登陆失败 服务器错误");
					portal = portals[1];
					videoLoginWith2();
				}

				break;
			// JniCallbackOutEventSignIn
			case -1014:
				// Only logged; no retry and no change of state.
				VidyoCoreInterface.OutEventSignIn signInInfo = (VidyoCoreInterface.OutEventSignIn) event.params;
				LogUtil.e("JniCallbackOutEventSignIn activeEID->" + signInInfo.activeEid + " signinSecured->" + signInInfo.signinSecured);
				sendLisenceLog(clientType + "_v_license_not", "", count, signInInfo.activeEid);
				break;
			// Lisence不足时切换到第二个服务器
			case -1013:
				// Switches only away from portals[0]; when already on portals[1], the event is
				// ignored.
				if (((VidyoCoreInterface.OutEventLisence) event.params).OutOfLicenses) {
					if (portals[0].equals(portal)) {
						videoLoginWith2();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void loginSuccess() {
		LogUtil.d("登陆成功");
		state = 2;
		// Removed first so that later events from the shared native interface cannot start another
		// retry.
		vidyoInterface.removeOutputEventListener(listener);
		VidyoHelper.getInstance().resetVidyo();
		if (callback != null) {
			callback.onSuccess(count);
		}
		// From here on completeLisenceTask returns true.
		AppSharedPreferences.getInstance().setFlag("perform_lisence_mechanism", true);
	}

	public boolean isSuccess() {
		return state == 2;
	}

	public boolean isInLogin() {
		return state == 1;
	}

	/** 登陆监听器. */
	public interface Callback {
		public void onSuccess(int count);

		public void onFailed(int count, int code);
	}

	Callback callback;

	public LisenceHelper setLoginListener(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Puts resultCode in the slot where the four-argument form puts step, with 0 after it.
	 */
	public void sendLisenceLog(String name, String remark, int resultCode) {
		TaltezaUtil.sendLog(MyApplication.getInstance(), "global_oplog_main", "upload", "Lisence扣除机制", name, null, null, remark, resultCode, 0, getLogDesc());
	}

	private int count;

	public void sendLisenceLog(String name, String remark, int step, int resultCode) {
		TaltezaUtil.sendLog(MyApplication.getInstance(), "global_oplog_main", "upload", "Lisence扣除机制", name, null, null, remark, step, resultCode, getLogDesc());
	}

	public String getLogDesc() {
		String url = "\"" + portal + "-" + acct + "\"";
		String deviceInfo = "\"" + TaltezaUtil.getDeviceInfo(MyApplication.getInstance()) + "\"";
		// Builds e.g. {"urlacct":"portal1.example-user150","errorCode":"0","deviceInfo":"..."}
		// from the current portal and acct.
		return "{\"urlacct\":" + url + ",\"errorCode\":\"0\",\"deviceInfo\":" + deviceInfo + "}";
	}
}

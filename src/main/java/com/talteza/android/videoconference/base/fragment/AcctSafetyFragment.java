/*
 * Lets a signed-in user change the account password: three masked fields are checked locally, then
 * both passwords are encrypted with the user's DES key and sent as one update_password record to
 * dataproc.htm. When the server reports success, the locally stored account password is replaced
 * and a dialog that cannot be cancelled forces a new login. That login step tears down the video
 * session, the user info and all other activities. A special value in the current-password field
 * instead switches developer mode on or off without contacting the server.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AcctSafetyActivity;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.DESedeUtils;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.LoginEditText;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.global.AppManager;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class AcctSafetyFragment extends BaseVidyoFragment {

	private LoginEditText curPwd, newPwd, newPwdAgain;
	private TaltezaMessageDialog toastDialog;

	/**
	 * Set to true once the server reports success; nothing in this class resets it.
	 */
	public boolean updateSuccess = false;

	@Override
	public void initView(View view) {
		curPwd = (LoginEditText) view.findViewById(R.id.let_cur_pwd);
		curPwd.initView("", true);
		newPwd = (LoginEditText) view.findViewById(R.id.let_new_pwd);
		newPwd.initView("", true);
		newPwdAgain = (LoginEditText) view.findViewById(R.id.let_new_pwd_again);
		newPwdAgain.initView("", true);

		ViewUtil.setOnClickListener(view, R.id.btn_confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePwd();
			}
		});

		// The success dialog is built once per view creation and shown only from the success path;
		// it is made non-cancelable so that the relogin button is its exit.
		toastDialog = new TaltezaMessageDialog(getActivity());
		toastDialog.setCancelable(false);
		toastDialog.setTitle(getString(R.string.tx_hint));
		toastDialog.setContentText(getString(R.string.tx_update_pwd_succcess));
		toastDialog.setLeftBtn(getString(R.string.tx_relogin), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toastDialog.dismiss();
				((AcctSafetyActivity) getActivity()).assistService.stopVideoLogin();
				getVidyoApplication().resetVidyo();
				MyApplication.getInstance().resetUserInfo();

				MessageParam message = new MessageParam();
				message.msgType = "event";
				message.msgCode = "e_system_logout";
				message.toGroupType = "system";
				TaltezaUtil.sendMessage(getActivity(), message);

				// Every other activity is finished first while the current one is kept, so
				// getActivity() is still valid for starting LoginActivity with auto-login off;
				// only then is this activity finished.
				AppManager.getAppManager().finishAllActivityBarringWhichOne(getActivity().getClass());
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("isAutoLogin", false);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	private void updatePwd() {
		String oldPwdStr = curPwd.getText();
		String newPwdStr = newPwd.getText();
		String newPwdAgainStr = newPwdAgain.getText();

		// Checks run in order: any empty field, then the developer-mode shortcut, then whether the
		// two new values match, then length; the first failure shows a toast and returns.
		if (TextUtils.isEmpty(oldPwdStr) || TextUtils.isEmpty(newPwdStr) || TextUtils.isEmpty(newPwdAgainStr)) {
			TaltezaUtil.showToast(getActivity(), getString(R.string.tx_acct_safety_content_not_null));
			return;
		}else if ("talteza_dev_mode".equals(oldPwdStr)) {
			if ("true".equals(newPwdStr) && "true".equals(newPwdAgainStr)) {
				AppSharedPreferences.getInstance().setFlag("talteza_dev_mode", true);
				MyApplication.getInstance().openDevMode();
				TaltezaUtil.showToast("已开启开发者模式");
				return;
			} else if ("false".equals(newPwdStr) && "false".equals(newPwdAgainStr)) {
				AppSharedPreferences.getInstance().setFlag("talteza_dev_mode", false);
				MyApplication.getInstance().closeDevMode();
				TaltezaUtil.showToast("已关闭开发者模式");
				return;
			}
		}

		if (!newPwdStr.equals(newPwdAgainStr)) {
			TaltezaUtil.showToast(getActivity(), getString(R.string.tx_acct_safety_new_pwd_not_agree));
			return;
		}

		// Length is measured on the plain text before encryption, so 12345 is refused while 123456
		// passes.
		if (newPwdStr.length() < 6) {
			TaltezaUtil.showToast(getActivity(), getString(R.string.tx_acct_safety_pwd_length_require));
			return;
		}

		LoginInfo loginInfo = MyApplication.getUserInfo();
		if (loginInfo != null) {
			// Both values are replaced by their DES-encoded form under the key from the current
			// login info; without login info the attempt is only logged and dropped.
			oldPwdStr = DESedeUtils.encode(oldPwdStr, loginInfo.getDESKeyStr());
			newPwdStr = DESedeUtils.encode(newPwdStr, loginInfo.getDESKeyStr());
		} else {
			LogUtil.d("修改密码异常，用户登陆信息为空，无法为新密码加密！");
			return;
		}

		PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());

		// The server takes a JSON array of DataMaintain records; here it holds one user_main
		// update_password entry carrying the encoded old and new passwords as password1 and
		// password2.
		List<DataMaintain> listDataMaintain = new ArrayList<DataMaintain>();
		DataMaintain dataMaintain = new DataMaintain();
		dataMaintain.dataModel = "user_main";
		dataMaintain.opType = "update_password";
		dataMaintain.password1 = oldPwdStr;
		dataMaintain.password2 = newPwdStr;
		listDataMaintain.add(dataMaintain);
		param.addParam("dataList", JSONArray.toJSONString(listDataMaintain));

		HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler(){

			@Override
			public void handleResultByTalteza(HttpResult result) {

				result.stopLoading();
				// returnMsg is itself JSON: it is shown as a toast in the system language, then
				// its success key decides the outcome; any other case, including an empty body,
				// falls through to the generic failure toast.
				if(!TextUtils.isEmpty(result.jsonResult)){
					String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if(!TextUtils.isEmpty(returnMsg)){
						TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);

						String success = JsonUtil.getValueWithKey(returnMsg, "success");
						if ("true".equals(success)) {
							// The stored credentials keep their first element and take the plain
							// text still in the newPwd field, not the encoded newPwdStr; nothing
							// is stored when no credentials were saved.
							String[] oldPwdList = AppConfig.getInstance().getAcctPwd();
							if (oldPwdList != null) {
								AppConfig.getInstance().setAcctPwd(oldPwdList[0], newPwd.getText());
							}
							updateSuccess = true;
							toastDialog.showAtScreenCenter();
							return;
						}
					}
				}

				TaltezaUtil.showToast(getActivity(), getString(R.string.tx_acct_safety_update_pwd_failed));
			}
		}, true);
	}

	@Override
	public int setLayoutId() {
		return R.layout.fragment_acct_safety;
	}

}

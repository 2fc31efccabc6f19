/*
 * Screens each successful HTTP response before a subclass's handleResultByTalteza sees it.
 * onSuccess turns "null"-like bodies and an already expired session into a null jsonResult, and
 * sends HTML pages to onException. It also looks for a returnMsg.resultCode containing "offline";
 * on such a code it logs out and leads to a new login unless onRequestError returns true.
 * onException broadcasts the failure when sendRequestFailed is set and shows a toast chosen by the
 * result code.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.entity.ReturnMsg;

import talteza.android.library.global.AppManager;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.utils.JsonUtil;

public abstract class TaltezaResultHandler implements RequestCallback {
	/** 是否需要发送请求失败的广播 */
	public boolean sendRequestFailed = true;

	@Override
	public void onSuccess(HttpResult httpResult) {
		String returnMsgStr = "";
		boolean isSessionTimeout = false;// 会话超时

		// The strings "null", "Null" and "NULL" count as no result. jsonResult becomes null and
		// handleResultByTalteza still runs.
		if (!"null".equals(httpResult.jsonResult) && !"Null".equals(httpResult.jsonResult) && !"NULL".equals(httpResult.jsonResult)) {
			// The local isSessionTimeout stays false here, so handleResultByTalteza runs with a
			// null jsonResult instead of starting another logout.
			if (MyApplication.isSessionTimeout()) {
				// 会话过期时，直接认为是返回结果为null
				httpResult.jsonResult = null;
			} else {
				// An HTML page in place of JSON goes to onException with code 8899115, which shows
				// the network-error toast, and skips handleResultByTalteza.
				if (!TextUtils.isEmpty(httpResult.jsonResult) && (httpResult.jsonResult.endsWith("</html>") || httpResult.jsonResult.startsWith("<!DOCTYPE html>"))) {
					// 返回了html页面，按网络错误处理
					httpResult.resultCode = HttpConnection.REQUEST_NET_ERROR;
					onException(httpResult);
					return;
				} else {
					// 判断是否会话过期
					if (!TextUtils.isEmpty(httpResult.jsonResult)) {
						String returnMSGStr = JsonUtil.getValueWithKey(httpResult.jsonResult, "returnMsg");
						if (!TextUtils.isEmpty(returnMSGStr)) {
							String codeStr = JsonUtil.getValueWithKey(returnMSGStr, "resultCode");
							
							// Any code containing "offline" counts, e.g. "offline_expire"; the
							// user's sessionTimeout is marked when a user is present.
							if (!TextUtils.isEmpty(codeStr)&& (codeStr.contains("offline") )) {
								if (MyApplication.getUserInfo() != null) {
									MyApplication.getUserInfo().sessionTimeout = true;
								}
								isSessionTimeout = true;
								returnMsgStr = returnMSGStr;
							}
						}
					}
				}

			}
		} else {
			// 如果返回的结果是"null"等字符串时，则直接认为是返回结果为null
			httpResult.jsonResult = null;
		}

		if (isSessionTimeout) {
			// With this app-wide flag set, the response is dropped with no logout and no handler
			// call.
			if (MyApplication.getInstance().stopHandleAllHttpResult) {
				httpResult.stopLoading();
				return;
			}
			ReturnMsg returnMsg = null;
			try {
				// A returnMsg that fails to parse is swallowed and replaced by an empty ReturnMsg,
				// so onRequestError always gets a non-null argument.
				returnMsg = JSON.parseObject(returnMsgStr, ReturnMsg.class);
			} catch (Exception e) {
			}

			if (returnMsg == null)
				returnMsg = new ReturnMsg();

			// A subclass returns true to skip the logout below and let the result reach
			// handleResultByTalteza.
			if (!onRequestError(returnMsg)) {
				httpResult.stopLoading();
				TaltezaUtil.stopReceiveMessage(MyApplication.getInstance());
				// "offline_expire" clears state and only broadcasts the relogin action; any other
				// offline code also finishes the activities and opens LoginActivity as a new task
				// with otherPlaceLogin set.
				if (returnMsg != null && "offline_expire".equals(returnMsg.resultCode)) {
					// 会话过期，发送重新登录广播
					MyApplication.getInstance().resetVidyo();//清除视频记录
					MyApplication.getInstance().resetUserInfo(); // 将userInfo置空
					MyApplication.getInstance().sendBroadcast(new Intent("action.talteza.system.relogin"));
				} else {
					MyApplication.getInstance().resetVidyo();//清除视频记录
					MyApplication.getInstance().resetUserInfo(); // 将userInfo置空
					AppManager.getAppManager().finishAllActivityHaveMain();
					Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
					intent.putExtra("isAutoLogin", false);
					intent.putExtra("otherPlaceLogin", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().startActivity(intent);
				}
				return ;
			}

		}

		// Reached for normal results, for results set to null above, and when onRequestError
		// returned true.
		handleResultByTalteza(httpResult);
	}

	/** 会话过期时回调, 返回true则不做默认的重新登录处理，继续处理结果 */
	public boolean onRequestError(ReturnMsg returnmsg) {
		return false;
	}

	public abstract void handleResultByTalteza(HttpResult httpResult);

	@Override
	public void onException(HttpResult httpResult) {
		// 发送请求失败的返回
		if (sendRequestFailed) {
			Intent msgIntent = new Intent("action.talteza.http.request.failed");
			// Carries requestCode, not resultCode.
			msgIntent.putExtra("error_code", httpResult.requestCode);
			MyApplication.getInstance().sendBroadcast(msgIntent);
			httpResult.stopLoading();
		}

		// The toast shows whether or not sendRequestFailed is set; codes not listed show nothing.
		switch (httpResult.resultCode) {
		case HttpConnection.REQUEST_EXCEPTION:
			TaltezaUtil.showToast(R.string.tx_request_exception);
			break;
		case HttpConnection.REQUEST_ERROR:
			TaltezaUtil.showToast(R.string.tx_request_error);
			break;
		case HttpConnection.REQUEST_TIMEOUT:
			TaltezaUtil.showToast(R.string.tx_request_time_out);
			break;
		case HttpConnection.REQUEST_NET_ERROR:
			TaltezaUtil.showToast(R.string.tx_request_net_error);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(HttpResult httpResult) {
		
	}
}

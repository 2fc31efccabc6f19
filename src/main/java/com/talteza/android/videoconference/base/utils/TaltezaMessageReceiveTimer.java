/*
 * Polls the server for messages every four seconds on a java.util.Timer thread and broadcasts each
 * received message inside the app. startReceiveMessage and stopReceiveMessage pair up around
 * msgReceiverTimer: a start while a timer exists is ignored, and stop clears the fields so a later
 * start builds a new timer. Each tick sends the user id and session code, and the shared
 * messageRequestCallback turns resultList entries into MessageParam broadcasts.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.ReturnMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;

public class TaltezaMessageReceiveTimer {
	private Context mctx = null;
	private TimerTask msgReceiverTask = null;
	private Timer msgReceiverTimer = null;
	private boolean isTaskRun = false;

	public TaltezaMessageReceiveTimer(Context context) {
		mctx = context;
	}

	public void startReceiveMessage() {
		LogUtil.d("启动消息接收");

		// msgReceiverTimer is non-null from the first start until stop; isTaskRun becomes true on
		// the first tick.
		if (isTaskRun || msgReceiverTimer != null)
			return;
		// 启动消息接收定时器
		msgReceiverTimer = new Timer();
		msgReceiverTask = new MessageTimerTask();
		// A delay of 0 fires the first poll at once, then every 4000 ms on the timer's own thread.
		msgReceiverTimer.schedule(msgReceiverTask, 0, 4000);
	}

	public void stopReceiveMessage() {
		LogUtil.d("停止消息接收");

		if (msgReceiverTimer != null) {
			// cancel stops future ticks but lets a tick already running finish; clearing the
			// fields allows a fresh start.
			msgReceiverTimer.cancel();
			msgReceiverTimer.purge();
			msgReceiverTimer = null;
			msgReceiverTask = null;
			isTaskRun = false;
		}
	}

	class MessageTimerTask extends TimerTask {

		@Override
		public void run() {
			isTaskRun = true;
			// With no logged-in user this tick does nothing, but the timer keeps firing.
			if (MyApplication.getUserInfo() == null)
				return;

			LogUtil.d("接收消息中...");
			PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "msgreceive.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			ConnectionConfig config = new ConnectionConfig(8000, 8000);
			config.setTimeoutReconnection(false);
			messageRequestCallback.sendRequestFailed = false; // 请求失败时不发送广播
			HttpRequestUtil.sendRequest(mctx, 0, param, config, null, messageRequestCallback, false, true);
		}
	}

	private TaltezaResultHandler messageRequestCallback = new TaltezaResultHandler() {

		@Override
		public void handleResultByTalteza(HttpResult httpResult) {
			// An empty body, a missing resultList or an unparsable array ends handling with
			// nothing broadcast.
			if (TextUtils.isEmpty(httpResult.jsonResult))
				return;

			String resultlist = JsonUtil.getValueWithKey(httpResult.jsonResult, "resultList");
			if (TextUtils.isEmpty(resultlist))
				return;

			JSONArray jsonArry = JSONArray.parseArray(resultlist);
			if (jsonArry == null)
				return;

			List<MessageParam> messageList = new ArrayList<>();
			for (int i = 0; i < jsonArry.size(); i++) {
				messageList.add(new MessageParam(jsonArry.getJSONObject(i)));
			}

			if (messageList != null && !messageList.isEmpty()) {
				for (MessageParam msgEntity : messageList) {
					Intent intent = new Intent("action.talteza.system.message");
					// Limits delivery to receivers in this app's own package.
					intent.setPackage(mctx.getPackageName());
					intent.putExtra("msgEntity", msgEntity);
					mctx.sendBroadcast(intent);
				}
			}
		}

		@Override
		public boolean onRequestError(ReturnMsg returnmsg) {
			LogUtil.d("MessageService onRequestError errorCode->" + returnmsg.resultCode);
			// The base returns false, so an expired session still runs the default logout and
			// nothing reaches handleResultByTalteza.
			return super.onRequestError(returnmsg);
		}

	};
}

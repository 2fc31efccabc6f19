package com.talteza.android.videoconference.base.receiver;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.LoginActivity;

import talteza.android.library.global.AppManager;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;

/**
 * @category 服务错误接收
 **/
public class SystemExceptionHandler extends BaseBroadcastReceiver {

	public void onReceive(final Context context, Intent intent) {
		LogUtil.d("星通讯应用异常...");
		if ("action.talteza.system.error".equals(intent.getAction())) {
			switch (intent.getIntExtra("code", -1)) {
			case 0:
				MyApplication.getInstance().resetVidyo();
				MyApplication.getInstance().resetUserInfo();
				AppManager.getAppManager().finishAllActivityHaveMain();
				Intent intent2 = new Intent(context, LoginActivity.class);
				intent2.putExtra("isAutoLogin",false);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("isAutoLogin", intent.getBooleanExtra("isAutoLogin",false));
				context.startActivity(intent2);
				break;
			case 1:
				MyApplication.getInstance().resetVidyo();
				MyApplication.getInstance().resetUserInfo();
				context.sendBroadcast(new Intent("action.talteza.system.relogin"));
				break;
			}
		}
	}

	@Override
	protected String setActionString() {
		return "action.talteza.system.error";
	}
}

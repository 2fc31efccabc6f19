package com.talteza.android.videoconference.base.receiver;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.service.DaemonService;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.LogUtil;

/**
 * @category 守护服务检测
 * @describe 接收屏幕点亮的广播,检测守护服务是否运行
 **/
public class DaemonInspect extends BaseBroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			//检测守护服务,没有则开启
			boolean isAssistSrvWorking=AppUtil.isServiceWorking(context, DaemonService.class);
			if (!isAssistSrvWorking) {
				ConnectionUtil.startService(DaemonService.class);
			}
			LogUtil.d("屏幕已点亮,检测守护服务->"+isAssistSrvWorking);
		}
	}

	@Override
	protected String setActionString() {
		return Intent.ACTION_SCREEN_ON;
	}
}

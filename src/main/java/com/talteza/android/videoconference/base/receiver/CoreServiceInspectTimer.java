package com.talteza.android.videoconference.base.receiver;

import android.content.Context;
import android.content.Intent;

import talteza.android.library.receiver.BaseBroadcastReceiver;

/**
 * @category 核心服务监测广播定时发布器
 * @describe 接收时间流失广播，并以此广播发布监测任务广播
 **/
public class CoreServiceInspectTimer extends BaseBroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			Intent startIntent = new Intent("action.talteza.system.inspect.service");
			startIntent.putExtra("name", "CoreServiceInspectTimer");
			context.sendBroadcast(startIntent);

		}
	}

	@Override
	protected String setActionString() {
		return Intent.ACTION_TIME_TICK;
	}
}

package com.talteza.android.videoconference.base.receiver;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.service.MessageService;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.LogUtil;

/**
 * @category 核心服务检测
 * @describe 接收核心服务检测广播,检测核心服务是否运行
 **/
public class CoreServiceInspect extends BaseBroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if ("action.talteza.system.inspect.service".equals(intent.getAction())) {
			//检测辅助服务,没有则开启
			boolean isAssistSrvWorking=AppUtil.isServiceWorking(context, AssistService.class);
			if (!isAssistSrvWorking) {
				ConnectionUtil.startService(AssistService.class);
			}
			//检测消息服务,没有则开启
			boolean isMsgSrvWorking=AppUtil.isServiceWorking(context, MessageService.class);
			if (!isMsgSrvWorking) {
				ConnectionUtil.startService(MessageService.class);
			}

			LogUtil.d("来自"+intent.getStringExtra("name")+"的核心服务检测[Assist->"+isAssistSrvWorking+";Msg->"+isMsgSrvWorking+"]");
		}
	}

	@Override
	protected String setActionString() {
		return "action.talteza.system.inspect.service";
	}
}

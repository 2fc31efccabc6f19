package com.talteza.android.videoconference.base.receiver.msghandler;

import android.content.Context;

import com.talteza.android.videoconference.base.dialog.TaltezaGlobalMessageDialog;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.RingUtil;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;

/**
 * 会议邀请消息的处理类
 */
public abstract class AbsMessageHandlerInvit extends AbsMessageHandler {
	protected MessageService serv;
	protected RingUtil mRingUtil;
	protected TaltezaGlobalMessageDialog dialog;
	protected MessageParam msgInfo;

	public AbsMessageHandlerInvit(MessageService serv,TaltezaGlobalMessageDialog dialog) {
		this.serv = serv;
		this.mRingUtil = RingUtil.getInstance(serv);
		this.dialog = dialog;
	}

	protected abstract void onInvit();

	@Override
	public void handleMessage(Context ctx, MessageParam msgInfo, Object... objects) {
		this.msgInfo = msgInfo;

		LogUtil.d("msgInfo->"+msgInfo.toString());
		try {
			//点亮屏幕并解除锁屏后再处理邀请
			PhoneUtil.lightScreenAndDisableKeyguard(ctx, new PhoneUtil.LightScreenCallback() {
				@Override
				public void onScreenLight() {
					try {
						onInvit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

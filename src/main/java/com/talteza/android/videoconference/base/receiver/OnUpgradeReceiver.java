package com.talteza.android.videoconference.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @category 星通讯更新提醒
 **/
public class OnUpgradeReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
	}

}

/*
 * Logs phone call activity. Outgoing calls are logged with the dialed number. Phone-state
 * broadcasts are followed through ringing, off-hook and idle, so only calls that began by ringing
 * are logged as incoming.
 */
package com.talteza.android.framework.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;

public class PhoneStateReceiver extends BaseBroadcastReceiver {
	/**
	 * Static so the ringing number and the incoming flag are shared across receiver instances and
	 * persist between separate onReceive calls.
	 */
	private static String incoming_number = null;

	private static boolean incomingFlag = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {// 如果是拨打电话
			// Clearing the flag keeps the later off-hook and idle states of a dialed call from
			// being logged as incoming.
			incomingFlag = false;
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			LogUtil.d("call out:" + phoneNumber);
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING: {
				incomingFlag = true;
				incoming_number = intent.getStringExtra("incoming_number");
				LogUtil.d("call in ringing :" + incoming_number);
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				if (incomingFlag) {
					LogUtil.d("call in offhook :" + incoming_number);
				}
				break;
			}
			case TelephonyManager.CALL_STATE_IDLE: {
				if (incomingFlag) {
					LogUtil.d("call in idle :" + incoming_number);
				}
				incomingFlag = false;

				break;
			}
			default:
				break;
			}

		}

	}

	@Override
	protected String setActionString() {
		return "android.intent.action.PHONE_STATE";
	}
}

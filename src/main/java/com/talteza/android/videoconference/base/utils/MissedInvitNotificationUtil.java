/*
 * Posts a missed-call notification built from a custom RemoteViews layout, with a button that
 * opens the caller's contact details, and raises the new-message badge count. Each call takes its
 * id from a rolling range kept in curNotifyId, so up to twenty notifications stay visible before
 * the oldest id is reused and its notification replaced.
 */
package com.talteza.android.videoconference.base.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.MessageParam;

import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.IntentUtil;

public class MissedInvitNotificationUtil {

	private static MissedInvitNotificationUtil missedInvitNotificationUtil = null;

	public static MissedInvitNotificationUtil getInstance() {
		if (missedInvitNotificationUtil == null) {
			missedInvitNotificationUtil = new MissedInvitNotificationUtil();
		}
		return missedInvitNotificationUtil;
	}

	/**
	 * Ids run from notifyIdStart to notifyIdMax - 1, that is 7780 to 7799.
	 */
	private final int notifyIdStart = 7780;
	private final int notifyIdMax = 7800;
	public int curNotifyId = notifyIdStart;

	public void display(Context ctx, MessageParam msg) {
		int notifyId = getNotifyId();
		Notification notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.notification_missed_invit);
		rv.setImageViewResource(R.id.iv_ic, R.drawable.ic_launcher);

		Intent openIntent = new Intent(ctx,DetailContactsActivity.class);
		openIntent.putExtra("userId", msg.fromUserId);
		// Lets the opened screen know which notification it came from.
		openIntent.putExtra("notifyId", notifyId);
		rv.setOnClickPendingIntent(R.id.btn_left, IntentUtil.getCanBackApplicationPendingIntent(ctx, openIntent));
		
		rv.setTextViewText(R.id.tv_title, "于" + DateUtil.currentDateTime());
		rv.setTextViewText(R.id.tv_content, msg.fromDesc + "呼叫过你");
		notification.contentView = rv;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, notification);
		// Advanced after notify so the next call gets a new id; getNotifyId wraps it, e.g. 7799 is
		// used, becomes 7800, and the next call resets it to 7780.
		curNotifyId++;
		NewMessageCounter.getInstance().setNewSubscribeCountPlusOne(); // 增加数字角标
	}

	private int getNotifyId() {
		if (curNotifyId < notifyIdMax) {
			return curNotifyId;
		} else {
			curNotifyId = notifyIdStart;
			return curNotifyId;
		}
	}
}

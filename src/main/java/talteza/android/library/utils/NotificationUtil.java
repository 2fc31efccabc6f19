/*
 * Posts status-bar notifications that open a given Intent when tapped, cancels them by id, and can
 * play the default notification sound on its own. The notifyId given to showMessageOnNotification
 * is used both as the NotificationManager id and as the PendingIntent request code. Calling cancel
 * with that id removes the notification, and posting again with the same id replaces it.
 */
package talteza.android.library.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * 状态栏通知与提示音
 */
public final class NotificationUtil {

	private NotificationUtil() {
	}

	/**
	 * 在状态栏显示一条消息，点击后打开target
	 *
	 * @param withSound 是否播放默认通知声音
	 */
	@SuppressWarnings("deprecation")
	public static void showMessageOnNotification(Context c, int notifyId, String ticker, String title,
			String content, Intent target, boolean withSound) {
		// 每个notifyId各用一个PendingIntent，不同通知的extras互不覆盖
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification's small icon is the app's own icon. setAutoCancel removes the
		// notification once it is tapped. FLAG_UPDATE_CURRENT makes a repost with the same id
		// refresh the extras of the existing PendingIntent.
		Notification.Builder builder = new Notification.Builder(c)
				.setSmallIcon(c.getApplicationInfo().icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(c, notifyId, target, PendingIntent.FLAG_UPDATE_CURRENT));
		if (withSound) {
			// Only the sound default is set, so vibration and lights stay as the builder leaves
			// them.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		manager(c).notify(notifyId, builder.getNotification());
	}

	public static void cancel(Context c, int notifyId) {
		manager(c).cancel(notifyId);
	}

	/** 播放系统默认的短消息提示音 */
	public static void messageRing(Context c) {
		// getRingtone can return null, for example when no default notification sound is
		// available, so playback is skipped in that case.
		Ringtone r = RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (r != null) {
			r.play();
		}
	}

	private static NotificationManager manager(Context c) {
		return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

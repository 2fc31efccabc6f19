/*
 * Builds and fires common intents: browser, dialer, mail and SMS composers, launcher shortcut
 * broadcasts, app details settings, the home screen and APK install, plus a PendingIntent for
 * returning to the app. Most activity starts go through start, which adds NEW_TASK when the
 * Context is not an Activity.
 */
package talteza.android.library.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import talteza.android.library.net.http.param.impl.GetParam;

/**
 * 常用的跳转Intent
 */
public final class IntentUtil {

	private IntentUtil() {
	}

	/** 非Activity的Context启动Activity需要NEW_TASK */
	private static void start(Context c, Intent i) {
		// A Service or Application context has no task for the new activity to join, and starting
		// one from it without this flag throws.
		if (!(c instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}

	public static void redirectWithBrowser(Context c, String url) {
		// Uri.parse does not validate the text; if no app handles the URI, startActivity throws
		// ActivityNotFoundException.
		start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void redirectWithBrowser(Context c, GetParam p) {
		redirectWithBrowser(c, p.getURL());
	}

	/** 打开拨号界面 */
	public static void call(Context c, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
		// so no call permission is needed.
		start(c, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void sendEmail(Context c, String subject, String content) {
		// An empty recipient opens the composer with no address.
		sendEmail(c, "", subject, content);
	}

	public static void sendEmail(Context c, String to, String subject, String content) {
		// SENDTO with a mailto: URI limits the choice to email apps; a null address becomes an
		// empty one.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, content);
		start(c, i);
	}

	/** 打开短信编辑界面 */
	public static void sendMessage(Context c, String phone, String body) {
		// A null number likewise becomes an empty smsto: address.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		// sms_body is the extra that messaging apps read for prefilled text.
		i.putExtra("sms_body", body);
		start(c, i);
	}

	public static void addShortcut(Context c, Class<? extends Activity> target, String name) {
		// Installing a shortcut is a broadcast to the launcher, and nothing confirms whether it
		// handled it.
		Intent i = shortcutIntent(c, "com.android.launcher.action.INSTALL_SHORTCUT", target, name);
		// Asks the launcher not to add a second shortcut with the same name.
		i.putExtra("duplicate", false);
		i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(c, c.getApplicationInfo().icon));
		c.sendBroadcast(i);
	}

	public static void removeShortcut(Context c, Class<? extends Activity> target, String name) {
		// Removal builds the same name and launch intent as the install, so the launcher can match
		// the existing shortcut.
		c.sendBroadcast(shortcutIntent(c, "com.android.launcher.action.UNINSTALL_SHORTCUT", target, name));
	}

	private static Intent shortcutIntent(Context c, String action, Class<? extends Activity> target, String name) {
		// The launch intent mimics a launcher entry (MAIN plus LAUNCHER), so tapping the shortcut
		// opens the target as if from the app list.
		Intent launch = new Intent(c, target);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent i = new Intent(action);
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return i;
	}

	/** 打开本应用的系统详情页 */
	public static void startInstalledAppDetails(Context c) {
		// The package: URI selects this app's own details page.
		start(c, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + c.getPackageName())));
	}

	/** 回到桌面 */
	public static void startLauncher(Context c) {
		// CATEGORY_HOME resolves to the home app; NEW_TASK is added unconditionally here instead
		// of through start.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

	/**
	 * 可从通知等处回到应用的PendingIntent
	 */
	public static PendingIntent getCanBackApplicationPendingIntent(Context c, Intent intent) {
		// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
		// activity if it is already on top. The passed intent is modified in place.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A new request code each time: filter-equal intents (e.g. two missed-invitation
		// notifications) would otherwise share one PendingIntent carrying only the newest extras.
		return PendingIntent.getActivity(c, nextRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Starts at 0 and grows by one on every call.
	 */
	private static int nextRequestCode;

	public static Intent getInstallApkIntent(String apkPath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The MIME type marks the file as an APK for the package installer.
		i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Set because the returned intent may be started from a non-Activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
}

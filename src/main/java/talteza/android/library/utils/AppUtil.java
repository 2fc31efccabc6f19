/*
 * Static helpers that read this app's version from its package info and query ActivityManager.
 * They check whether one of the app's services is running and whether its main process is in the
 * foreground.
 */
package talteza.android.library.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用信息
 */
public final class AppUtil {

	private AppUtil() {
	}

	private static PackageInfo getPackageInfo(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Turns the checked lookup failure into an unchecked exception, so callers of the two
			// version getters need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** versionCode */
	public static int getCurrentVersion(Context c) {
		return getPackageInfo(c).versionCode;
	}

	/** versionName */
	public static String getCurrentVersionName(Context c) {
		return getPackageInfo(c).versionName;
	}

	public static boolean isServiceWorking(Context c, Class<? extends Service> cls) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for every running service; a null list counts as not running.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			// Both the class name and this package must match, so a same-named service from
			// another app does not count.
			if (info.service.getClassName().equals(cls.getName())
					&& info.service.getPackageName().equals(c.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用是否处于前台（有界面正在显示）
	 */
	public static boolean isAction(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process named exactly after the package is checked, and the first match
			// decides. Processes with suffixed names are ignored.
			if (info.processName.equals(c.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// No process with the package name means the app is treated as not in the foreground.
		return false;
	}
}

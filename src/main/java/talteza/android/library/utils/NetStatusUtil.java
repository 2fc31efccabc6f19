/*
 * Reports whether the active network is connected and what type it is, using ConnectivityManager,
 * and estimates this app's download rate from its own received-byte counter. The connectivity
 * checks share activeInfo and keep no state. getCurrentSpeedKB keeps the previous byte count and
 * time in static fields, so each call measures the interval since the previous call.
 */
package talteza.android.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * 网络状态
 */
public final class NetStatusUtil {

	/**
	 * -1 means no sample has been taken yet, which makes the first call return 0.
	 */
	private static long lastRxBytes = -1;
	private static long lastTime;

	private NetStatusUtil() {
	}

	private static NetworkInfo activeInfo(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or no network is active; both callers treat null as
		// no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 网络是否可用（结果用于BasicApplication.netAvailable） */
	public static boolean NetState(Context c) {
		return isNetworkAvailable(c);
	}

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo info = activeInfo(c);
		return info != null && info.isConnected();
	}

	/**
	 * @return "WIFI"，移动网络时为其子类型（如"LTE"），无网络时为null
	 */
	public static String getNetworkType(Context c) {
		NetworkInfo info = activeInfo(c);
		if (info == null || !info.isConnected()) return null;
		// On mobile networks the subtype name is preferred; if it is empty, or the network is not
		// mobile, the type name is returned instead.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
			return info.getSubtypeName();
		}
		return info.getTypeName();
	}

	/**
	 * 本应用自上次调用以来的平均下载速度，单位KB/s（首次调用返回0）
	 */
	public static synchronized long getCurrentSpeedKB(Context c) {
		long rx = TrafficStats.getUidRxBytes(c.getApplicationInfo().uid);
		// An unsupported counter returns 0 without touching the stored sample.
		if (rx == TrafficStats.UNSUPPORTED) return 0;
		long now = SystemClock.elapsedRealtime();
		long speed = 0;
		// Example: 204800 new bytes over 2000 ms gives 204800*1000/2000/1024 = 100 KB/s. Requiring
		// now > lastTime avoids dividing by zero when two calls land in the same millisecond.
		if (lastRxBytes >= 0 && now > lastTime) {
			speed = (rx - lastRxBytes) * 1000 / (now - lastTime) / 1024;
		}
		// The sample is updated even when no speed was computed, so the next call measures from
		// this one.
		lastRxBytes = rx;
		lastTime = now;
		return speed;
	}
}

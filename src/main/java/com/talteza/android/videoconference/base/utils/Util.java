/*
 * Static helpers that send broadcasts only receivers holding the app's RECEIVE permission get,
 * read string entries from the application's manifest meta-data, and check the debuggable flag.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {

	private static final String PERMISSION_RECEIVE = "com.talteza.android.RECEIVE";

	public static void sendBroadcast(Context context, String action) {
		// The second argument of sendBroadcast is the permission a receiver must hold to get this
		// intent.
		context.sendBroadcast(new Intent(action), PERMISSION_RECEIVE);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent, PERMISSION_RECEIVE);
	}
	

	/**
	 * 获取应用meta-data中的CLIENT_CODE
	 */
	public static String getApplicationClientCode(Context context) {

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getString gives null when the key is absent; a failed package lookup also ends in
			// null.
			String ClientCode = appInfo.metaData.getString("CLIENT_CODE");
			return ClientCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获取应用meta-data中的CLIENT_CHANNEL
	 */
	public static String getProjectName(Context context) {

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads CLIENT_CHANNEL, whatever the method and variable names suggest.
			String ClientCode = appInfo.metaData.getString("CLIENT_CHANNEL");
			return ClientCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 判断是否是debug模式. android:debuggable=”true”
	 */
	public static boolean isDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// The flag mirrors android:debuggable of the installed app; any exception yields
			// false.
			return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
			return false;
		}
	}
}

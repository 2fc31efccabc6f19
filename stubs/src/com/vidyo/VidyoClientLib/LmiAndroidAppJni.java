/*
 * Stand-in for com.vidyo.VidyoClientLib.LmiAndroidAppJni of the Vidyo client SDK for Android
 * (a closed native library that is not available here). Only what the project calls is present:
 * the shared instance. The project drives the SDK through its own VidyoCoreInterface natives.
 */
package com.vidyo.VidyoClientLib;

public class LmiAndroidAppJni {

	private static LmiAndroidAppJni instance;

	public static synchronized LmiAndroidAppJni getInstance() {
		if (instance == null) {
			instance = new LmiAndroidAppJni();
		}
		return instance;
	}
}

/*
 * Stand-in for com.vidyo.LmiDeviceManager.LmiVideoCapturer of the Vidyo client SDK for Android
 * (camera capture of a closed native library, not available here). This stand-in has no camera:
 * the activity lifecycle hooks the project calls have nothing to start or stop.
 */
package com.vidyo.LmiDeviceManager;

public class LmiVideoCapturer {

	/** The render activity resumed: the real SDK reopens the camera here. */
	public static void onActivityResume() {
	}

	/** The render activity paused: the real SDK releases the camera here. */
	public static void onActivityPause() {
	}
}

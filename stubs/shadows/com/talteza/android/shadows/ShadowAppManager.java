/*
 * Stand-in for the end of the app's process. AppManager.exitAPK brings the home screen forward and then
 * calls System.exit(0); under Robolectric the app shares the JVM with the tests, so that call would end
 * the whole test run. A Robolectric shadow, registered in src/test/resources/robolectric.properties: it
 * brings the home screen forward the same way and leaves the JVM running.
 */
package com.talteza.android.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import talteza.android.library.global.AppManager;

@Implements(AppManager.class)
public class ShadowAppManager {

	@Implementation
	protected void exitAPK(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}

/*
 * After login, the home screen logs the SDK in with the user's video account. When the SDK is
 * logged out, alarm ticks let the assist service's watchdog log it in again. After the service is
 * destroyed, the same ticks must not start a login.
 */
package com.talteza.android.videoconference.base.service;

import android.content.Intent;

import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VideoLoginJobTest extends AppTestBase {

	@Test
	public void homeLogsVideoAccountInAndWatchdogLogsItInAgain() throws Exception {
		LoginActivity login = startApp().get();
		open(MainMenuActivity.class, login(login, "alice", "alice123"));
		final ICoreInterface<Long> sdk = MyApplication.getInstance().getNativeInterface();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// An endpoint status of 1 is read as logged in here, and 0 right after logout as
				// logged out.
				return MyApplication.vidyoUser() != null && sdk.getEndpointStatus() == 1;
			}
		});
		assertEquals("v101", MyApplication.getUserInfo().videoAcct);

		// the SDK loses its login: the watchdog on the alarm tick logs the video account in again
		sdk.logout();
		assertEquals(0, sdk.getEndpointStatus());
		await(new Callable<Boolean>() {
			public Boolean call() {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.system.application.alarm"));
				return sdk.getEndpointStatus() == 1;
			}
		});

		// once the service has ended, its watchdog logs nothing in
		final AssistService assist = (AssistService) services.remove(AssistService.class.getName());
		// Waits until no login is running, so onDestroy does not overlap one.
		await(() -> !assist.inVideoLoginProgressing);
		assist.onDestroy();
		sdk.logout();
		for (int tick = 0; tick < 5; tick++) { // the watchdog looks every fifth tick
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.system.application.alarm"));
		}
		ShadowLooper.idleMainLooper();
		// Five ticks cover one watchdog check, so a login would have set the flag by now.
		assertFalse(assist.inVideoLoginProgressing);
	}
}

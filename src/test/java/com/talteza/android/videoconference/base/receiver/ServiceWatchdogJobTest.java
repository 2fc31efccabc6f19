/*
 * Checks that a minute-tick broadcast restarts any core service missing from the running list, and
 * that the daemon service does the same on its own timer once told to start. The shadow activity
 * manager's service list is what the app sees as running. getNextStartedService consumes started
 * intents in order, so null means nothing more was started.
 */
package com.talteza.android.videoconference.base.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.service.DaemonService;
import com.talteza.android.videoconference.base.service.MessageService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServiceWatchdogJobTest extends AppTestBase {

	@Test
	public void minuteTickAndDaemonRestartCoreServicesThatAreGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Both core services are listed as running, so the tick must start nothing.
		am.setServices(Arrays.asList(running(AssistService.class), running(MessageService.class)));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(app).getNextStartedService());

		am.setServices(Collections.singletonList(running(AssistService.class)));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		// Only the message service is missing, so it is started once. The null that follows shows
		// the assist service was left alone.
		assertEquals(MessageService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(Shadows.shadowOf(app).getNextStartedService());

		// the daemon (started when the screen comes on) runs the same check on its own timer once told to start
		am.setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
		// Calls the receiver directly with SCREEN_ON, which is expected to start the daemon
		// service.
		new DaemonInspect().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		host();
		assertTrue(services.containsKey(DaemonService.class.getName()));
		app.sendBroadcast(new Intent("action.talteza.system.daemon.service.control").putExtra("start", true));
		Intent restarted = null;
		// Up to 1000 rounds of 10 ms, about ten seconds, in which real time passes so the daemon's
		// timer can fire.
		for (int i = 0; i < 1000 && restarted == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			restarted = Shadows.shadowOf(app).getNextStartedService();
		}
		// With an empty service list, the first start seen must be the assist service.
		assertEquals(AssistService.class.getName(), restarted.getComponent().getClassName());
		// Stops the daemon's check again before the test ends.
		app.sendBroadcast(new Intent("action.talteza.system.daemon.service.control").putExtra("stop", true));
		ShadowLooper.idleMainLooper();
	}

	private static ActivityManager.RunningServiceInfo running(Class<?> service) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		// Only the component is set, since that is the part matched against the class names.
		info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
		return info;
	}
}

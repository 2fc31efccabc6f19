/*
 * Counts the app's 1-second alarm broadcasts and the message heartbeat broadcasts, and waits after
 * login for at least two alarms and one heartbeat. This shows the hosted alarm service drives
 * message polling.
 */
package com.talteza.android.videoconference.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import talteza.android.library.global.AlarmService;

import static org.junit.Assert.assertTrue;

public class AlarmTickJobTest extends AppTestBase {

	@Test
	public void secondTickDrivesMessagePolling() throws Exception {
		assertTrue(services.containsKey(AlarmService.class.getName()));
		// Slot 0 counts alarm broadcasts and slot 1 counts heartbeats.
		final int[] ticks = { 0, 0 };
		IntentFilter filter = new IntentFilter("action.system.application.alarm");
		filter.addAction("action.talteza.system.message.heartbeat");
		// Registered before login so broadcasts from the first ticks are counted too.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ticks[intent.getAction().endsWith("alarm") ? 0 : 1]++;
			}
		}, filter);
		login(startApp().get(), "alice", "alice123");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ticks[0] >= 2 && ticks[1] >= 1;
			}
		});
	}
}

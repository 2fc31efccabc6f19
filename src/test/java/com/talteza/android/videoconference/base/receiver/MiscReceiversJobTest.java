/*
 * Covers two broadcast-driven paths. With the system error broadcast, code 1 logs in again and
 * yields a new session code. Code 0 clears the user info, finishes open screens and starts login
 * with auto-login off. network() sets the shadow's active network and sends CONNECTIVITY_ACTION,
 * after which the app's availability flag must follow. When the network returns, an open
 * conference list must reload and show an appointment created while offline.
 */
package com.talteza.android.videoconference.base.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ConferenceMoreActivity;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;
import com.talteza.android.videoconference.base.activity.SettingActivity;
import com.talteza.android.videoconference.base.fragment.LogoutJobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.receiver.ConnectionChangeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MiscReceiversJobTest extends AppTestBase {

	@Test
	public void systemErrorCodeOneLogsInAgainAndCodeZeroReturnsToLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		// Captured before the broadcast so a new login can be told apart from the old one.
		final String first = MyApplication.getSessionCode();
		app.sendBroadcast(new Intent("action.talteza.system.error").putExtra("code", 1));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// A null session code does not count as a new login; only a present, different
				// code ends the wait.
				return MyApplication.getSessionCode() != null && !first.equals(MyApplication.getSessionCode());
			}
		});

		home.findViewById(R.id.iv_setting).performClick();
		SettingActivity settings = open(SettingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		app.sendBroadcast(new Intent("action.talteza.system.error").putExtra("code", 0));
		// Runs the queued main-thread work, so the receiver and the finish calls it triggers
		// complete before the asserts.
		ShadowLooper.idleMainLooper();
		assertNull(MyApplication.getUserInfo());
		assertTrue(home.isFinishing() && settings.isFinishing());
		Intent login = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default is true, so this passes only if the extra is explicitly set to false.
		assertFalse(login.getBooleanExtra("isAutoLogin", true));
	}

	@Test
	public void networkChangeSetsFlagAndRefreshesOpenLists() throws Exception {
		// screens of earlier tests in this JVM are never destroyed: drop their network listeners first
		Field listeners = ConnectionChangeReceiver.class.getDeclaredField("netListeners");
		listeners.setAccessible(true);
		((Map<?, ?>) listeners.get(null)).clear();
		login(startApp().get(), "alice", "alice123");
		final ListView list = (ListView) open(ConferenceMoreActivity.class, new Intent()).findViewById(R.id.lv);
		// Returns the count once positive, so before is at least 1.
		final int before = await(new Callable<Integer>() {
			public Integer call() {
				return list.getAdapter().getCount() > 0 ? list.getAdapter().getCount() : null;
			}
		});

		network(false);
		assertFalse(BasicApplication.netAvailable);
		// The appointment is created on the server while the app is offline. Only the reload after
		// reconnecting can make the list grow, for example from 3 rows to the awaited 4.
		LogoutJobTest.post("dataproc.htm", "ucid=101&secode=" + MyApplication.getSessionCode() + "&dataList=" + URLEncoder.encode(
				"[{\"dataModel\":\"meeting_appointment\",\"opType\":\"create\",\"dataName\":\"net back\",\"startTimeStr\":\"2099-01-01 10:00\"}]", "UTF-8"));
		network(true);
		assertTrue(BasicApplication.netAvailable);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == before + 1;
			}
		});
	}

	private static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		// newInstance takes the detailed state, type Wi-Fi, subtype 0, isAvailable true and the
		// coarse state, both states following up.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the broadcast before the caller reads the availability flag.
		ShadowLooper.idleMainLooper();
	}
}

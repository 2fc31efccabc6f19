package com.talteza.android.videoconference.base;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import talteza.android.library.global.AppSharedPreferences;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Starts the platform stand-in once and opens the app from its launcher, pointed at it.
 * Tests begin behind the licence step: the test itself sets the flag that a successful licence step stores.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	/** The services the host has created, by class name. */
	protected static final Map<String, Service> services = new HashMap<>();

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		AppSharedPreferences.getInstance().setFlag("perform_lisence_mechanism", true);
		AppSharedPreferences.getInstance().setFlag("launchGuideActivity", true);
		AppSharedPreferences.getInstance().setValue("client_server_url", server.host() + "/");
		services.clear();
		host();
	}

	/** The test's app goes away: the host ends the services it created (their timers stop with them). */
	@After
	public void endServices() {
		for (Service service : services.values()) {
			service.onDestroy();
		}
		services.clear();
	}

	/** Does what Android does with the services the app starts: creates each once, hands it the start intent, and serves its binder. */
	public static void host() {
		Intent start;
		while ((start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = start.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
				Intent bind = new Intent(RuntimeEnvironment.getApplication(), service.getClass());
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
						bind, start.getComponent(), service.onBind(bind));
			}
			service.onStartCommand(start, 0, 1);
		}
	}

	/** Runs the main looper until the condition holds (network calls finish on their own threads). */
	public static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			host();
			ShadowLooper.idleMainLooper();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	protected ActivityController<LoginActivity> startApp() {
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	/** Logs in through the launcher's form; returns the started MainMenuActivity's intent, or null when login stayed. */
	protected Intent login(final LoginActivity login, String acct, String pwd) throws Exception {
		login.getLoginProxy().etUserName.setText(acct);
		login.getLoginProxy().etPassword.setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return await(new Callable<Intent>() {
			public Intent call() {
				Intent next = Shadows.shadowOf(login).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(MainMenuActivity.class.getName()) ? next : null;
			}
		});
	}

	protected <A extends Activity> A open(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static View view(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		return v;
	}
}

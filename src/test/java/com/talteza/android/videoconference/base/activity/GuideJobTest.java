/*
 * On first run, the app opens the guide, and the guide starts the licence step. The test counts
 * the refused licence attempts, checks that a login started meanwhile is held back, and closes the
 * guide from its last page. The licence helper is a process-wide singleton. The @After method
 * removes both listeners and clears the singleton so it stops retrying.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.LisenceHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import talteza.android.library.global.AppSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GuideJobTest extends AppTestBase {

	/**
	 * A one-element array so the anonymous listener can count into it.
	 */
	final int[] refused = { 0 };
	/**
	 * Counts each output event whose code is -1010, the refusals the test waits for.
	 */
	final VidyoEventListener watch = new VidyoEventListener() {
		public void onEvent(VidyoEvent event) {
			if (event.event == -1010) {
				refused[0]++;
			}
		}
	};

	@Test
	public void firstRunGuideStartsLicenceStepThatHoldsLogin() throws Exception {
		// With this flag false, startApp leads to the guide.
		AppSharedPreferences.getInstance().setFlag("launchGuideActivity", false);
		LoginActivity login = startApp().get();
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		final GuideActivity guide = open(GuideActivity.class, next);

		// pages from the assets; 900 ms after opening, the licence step starts: the stand-ins refuse it and it tries again
		VidyoHelper.getInstance().getNativeInterface().addOutputEventListener(watch);
		// Moves the main looper 900 ms ahead, which starts the licence step.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		// Waits for at least two refusals, meaning it has retried. It also needs the step to still
		// be in login and the first page's image to be loaded.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return refused[0] >= 2 && LisenceHelper.getInstance().isInLogin()
						&& ((ImageView) guide.findViewById(101)).getDrawable() != null;
			}
		});

		// a login started meanwhile waits for it
		login.getLoginProxy().etUserName.setText("alice");
		login.getLoginProxy().etPassword.setText("alice123");
		login.findViewById(R.id.btn_login).performClick();
		// About half a second of looper runs and sleeps. Any login allowed through in this time
		// would show up in the checks below.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Neither a stored user nor a started screen shows that the login waited.
		assertNull(MyApplication.getUserInfo());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());

		// tapping the last of the three pages closes the guide
		((ViewPager) guide.findViewById(R.id.vp)).setCurrentItem(2);
		guide.findViewById(103).performClick();
		assertTrue(guide.isFinishing());
	}

	/** The licence helper is a process-wide singleton that retries for ever: stop it for the tests that follow. */
	@After
	public void stopLicenceStep() throws Exception {
		// This test's counting listener goes first.
		VidyoHelper.getInstance().getNativeInterface().removeOutputEventListener(watch);
		// The helper keeps its listener in a private field, read here by reflection so it can be
		// removed from the native interface.
		Field listener = LisenceHelper.class.getDeclaredField("listener");
		listener.setAccessible(true);
		VidyoHelper.getInstance().getNativeInterface().removeOutputEventListener((VidyoEventListener) listener.get(LisenceHelper.getInstance()));
		// Setting the static instance to null makes the next getInstance build a fresh helper.
		Field single = LisenceHelper.class.getDeclaredField("lisenceHelper");
		single.setAccessible(true);
		single.set(null, null);
	}
}

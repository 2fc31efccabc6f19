/*
 * Presses back on the login screen and confirms the exit dialog. It then checks that the app shut
 * itself down in each of these ways: the screen finishes, a broadcast tells the daemon service to
 * stop, the stored user is cleared, and the home screen is started.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.PopupWindow;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExitJobTest extends AppTestBase {

	@Test
	public void backOnLoginThenConfirmExitsTheApp() throws Exception {
		// A one-element array, so the anonymous receiver can store the intent it gets.
		final Intent[] daemon = { null };
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				daemon[0] = intent;
			}
		}, new IntentFilter("action.talteza.system.daemon.service.control"));
		LoginActivity login = startApp().get();
		// Runs the work the login screen has posted, so the back press acts on a screen that is
		// fully started.
		ShadowLooper.idleMainLooper();
		login.onBackPressed();
		PopupWindow dialog = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// btn_left confirms the exit.
		dialog.getContentView().findViewById(R.id.btn_left).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(login.isFinishing());
		// The daemon's control broadcast carries stop=true.
		assertTrue(daemon[0].getBooleanExtra("stop", false));
		assertNull(MyApplication.getUserInfo());
		// The app leaves through the launcher by starting a CATEGORY_HOME intent.
		assertTrue(Shadows.shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}

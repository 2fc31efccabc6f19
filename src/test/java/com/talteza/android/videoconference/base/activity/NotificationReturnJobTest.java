/*
 * Checks where a tap on the message service's ongoing notification leads. With nobody logged in it
 * opens the login screen without auto-login, after login it opens the home menu, and with a newer
 * version flagged it opens the update window. Each tap goes through tap(), which unwraps
 * notification 101's content intent, and then through CanReturnActivity. That screen finishes
 * itself in the first two cases and stays open in the third.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.utils.AppVersionControler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationReturnJobTest extends InviteTestBase {

	@Test
	public void serviceNotificationReturnsToLoginHomeOrUpdate() throws Exception {
		// Version-check state is cleared first, since the third case below sets hasNewVersion on
		// the shared AppVersionControler singleton.
		HomeJobTest.freshVersionState();
		MyApplication.configSetting(); // the defaults the first-run guide sets: resident notification on
		Application app = RuntimeEnvironment.getApplication();
		// The activity manager's shadow reports this single task with one activity to anything
		// that queries running tasks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1; // the tapped screen is alone in its task
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		LoginActivity login = startApp().get();

		CanReturnActivity r = open(CanReturnActivity.class, tap());
		// The default of true makes a missing isAutoLogin extra fail this check, so the extra must
		// be present and false.
		assertFalse(awaitStarted(LoginActivity.class).getBooleanExtra("isAutoLogin", true));
		assertTrue(r.isFinishing());

		login(login, "alice", "alice123");
		r = open(CanReturnActivity.class, tap());
		awaitStarted(MainMenuActivity.class);
		assertTrue(r.isFinishing());

		// With a newer version flagged, the return screen starts the update window and stays open
		// instead of finishing.
		AppVersionControler.getInstance().hasNewVersion = true;
		r = open(CanReturnActivity.class, tap());
		awaitStarted(AppUpdateWindow.class);
		assertFalse(r.isFinishing());
	}

	/** What a tap on the message service's ongoing notification starts. */
	private static Intent tap() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two shadows are used: the notification manager's gives notification 101, and the
		// PendingIntent's gives back the intent it wraps.
		Intent i = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
		assertEquals(CanReturnActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}
}

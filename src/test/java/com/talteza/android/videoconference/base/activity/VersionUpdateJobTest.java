/*
 * Covers three update paths. With a newer version known, reaching home starts the update window,
 * and pressing update closes it. The downloader's broadcast states are then collected until one
 * reports success. The downloaded file must match the advertised size, and notification 123 must
 * open it with ACTION_VIEW. With the installed versionCode raised, the about screen's check only
 * shows the newest-version toast and starts nothing. A forced update hides cancel and ignores
 * back.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ClientVersionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import talteza.android.library.function.downloader.Downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionUpdateJobTest extends InviteTestBase {

	@Test
	public void newerVersionOnHomeDownloadsAndOffersInstall() throws Exception {
		HomeJobTest.freshVersionState();
		// Every state broadcast on action.downloader is recorded, and a missing extra is stored as
		// 0.
		final List<Integer> states = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				states.add(i.getIntExtra(Downloader.EXTRA_STATE, 0));
			}
		}, new IntentFilter("action.downloader"));

		home();
		Intent prompt = awaitStarted(AppUpdateWindow.class);
		// The prompt's entity extra carries the version info shown to the user; its fileName and
		// fileSize drive the checks below.
		ClientVersionInfo info = (ClientVersionInfo) prompt.getSerializableExtra("entity");
		assertEquals("talteza-2.1.51.apk", info.fileName);

		AppUpdateWindow window = open(AppUpdateWindow.class, prompt);
		view(window, R.id.btn_update).performClick();
		assertTrue(window.isFinishing());
		await(() -> states.contains(Downloader.STATE_SUCCESS));
		// The download is saved in APP_UPDATE_DIR under the advertised name, and fileSize is a
		// decimal string, hence the parse.
		File apk = new File(MyApplication.getInstance().APP_UPDATE_DIR + info.fileName);
		assertEquals(Long.parseLong(info.fileSize), apk.length());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(123);
		// The notification's PendingIntent is unwrapped to the intent it would launch.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void aboutSaysNewestWhenNothingNewer() throws Exception {
		HomeJobTest.freshVersionState();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 201051;
		login(startApp().get(), "alice", "alice123");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		view(about, R.id.btn_update).performClick();
		String newest = about.getString(R.string.tx_about_you_are_newest_version);
		// The toast appears asynchronously, so it is awaited.
		await(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
		// No activity at all may be started, which rules out the update window.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateCannotBeSkipped() throws Exception {
		ClientVersionInfo info = new ClientVersionInfo();
		info.fileName = "a.apk";
		// A forceFlag of "1" makes the update mandatory, and the window is built directly from
		// this entity without any version check.
		info.forceFlag = "1";
		AppUpdateWindow window = Robolectric.buildActivity(AppUpdateWindow.class,
				new Intent(RuntimeEnvironment.getApplication(), AppUpdateWindow.class).putExtra("entity", info)).setup().get();
		assertEquals(android.view.View.GONE, view(window, R.id.btn_cancel).getVisibility());
		window.onBackPressed();
		// Back is ignored, so the window is still open.
		assertTrue(!window.isFinishing());
	}
}

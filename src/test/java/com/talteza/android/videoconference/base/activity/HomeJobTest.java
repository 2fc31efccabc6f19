/*
 * Checks the home screen after alice logs in: her name, the day's meetings loaded from the server,
 * a row opening its detail, back going to the launcher, and the instant call tile in a room-mode
 * company. freshVersionState clears the shared AppVersionControler singleton, so flags left by an
 * earlier test cannot raise or hide an update prompt here.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.utils.AppVersionControler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends InviteTestBase {

	/** Forgets what an earlier test left in the app-wide version controller. */
	public static void freshVersionState() {
		AppVersionControler c = AppVersionControler.getInstance();
		// The chained assignment sets all four flags to false in one statement.
		c.hasNewVersion = c.skipUpdate = c.inChecking = c.inUpdateing = false;
		c.newestVersionInfo = null;
	}

	@Test
	public void homeListsTodaysMeetingsAndOpensOne() throws Exception {
		freshVersionState();
		AppVersionControler.getInstance().skipUpdate = true; // no update prompt here (VersionUpdateJobTest)
		MainMenuActivity menu = home();
		assertEquals("王小丽", ((TextView) view(menu, R.id.user_name_tv)).getText().toString());
		final ListView lv = (ListView) view(menu, R.id.lv);
		// The list fills asynchronously after login, so the test waits for the first row before
		// reading it.
		await(() -> lv.getAdapter().getCount() > 0);
		assertEquals("项目周例会", ((ConferenceInfo) lv.getAdapter().getItem(0)).dataName);

		shadowOf(lv).performItemClick(0);
		assertEquals("6301", awaitStarted(DetailConferenceActivity.class).getStringExtra("entityId"));

		// Back on home starts the launcher's home intent instead of just finishing, as the
		// assertion below checks.
		menu.onBackPressed();
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// a company in room mode: the instant call tile only says it is not open
		MyApplication.getUserDetailInfo().bizMode = "room";
		// A new home screen is opened after bizMode changes, so its tiles are built for room mode.
		View rapid = view(open(MainMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)), R.id.ziv_rapid_convoke);
		tap(rapid);
		// Runs the posted work so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(menu.getString(R.string.tx_did_not_open_this_feature), ShadowToast.getTextOfLatestToast());
		// started() drains the queue of started activities, so null means rapid convoke was never
		// started.
		assertNull(started(RapidConvokeConferenceActivity.class));
	}
}

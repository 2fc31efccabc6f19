/*
 * Opens guest settings from the guest join form and taps the rows of the first group in turn. The
 * first four rows must start the network, audio/video, about and web-window screens. The fifth row
 * must broadcast a launcher install-shortcut intent with the expected name, pointing at
 * ConferenceJoinActivity. row() turns a child index into a flat list position, clicks that child
 * view and returns the next started intent.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingGuestJobTest extends InviteTestBase {

	@Test
	public void guestSettingsOpenTheirScreensAndMakeTheJoinShortcut() throws Exception {
		view(GuestJoinJobTest.joinForm("", "", ""), R.id.tv_setting).performClick();
		SettingGuestActivity setting = open(SettingGuestActivity.class, awaitStarted(SettingGuestActivity.class));
		assertEquals(SettingNetWorkActivity.class.getName(), row(setting, 0).getComponent().getClassName());
		assertEquals(SettingAudioVideoActivity.class.getName(), row(setting, 1).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), row(setting, 2).getComponent().getClassName());
		assertEquals(WebWindowActivity.class.getName(), row(setting, 3).getComponent().getClassName());

		// Row 4 starts no activity; its effect is read from the broadcasts the application shadow
		// recorded, where the newest is last.
		row(setting, 4);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("加入会议", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut's launch intent travels as a parcelable extra inside the broadcast.
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ConferenceJoinActivity.class.getName(), target.getComponent().getClassName());
		// (the last row, exit, ends the process: not run here)
	}

	/** Taps that row of the first group; returns what it started. */
	private static Intent row(SettingGuestActivity setting, int child) {
		ExpandableListView elv = (ExpandableListView) view(setting, R.id.elv);
		// Group 0 and the child index are packed, then mapped to a flat position that counts group
		// and child rows together.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		// getChildAt takes an index among laid-out views, so the first visible position is
		// subtracted.
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		// This is null when the tap started nothing, as for row 4, whose return value is ignored.
		return shadowOf(setting).getNextStartedActivity();
	}
}

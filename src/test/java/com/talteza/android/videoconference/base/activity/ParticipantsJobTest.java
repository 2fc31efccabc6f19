/*
 * Drives the in-call participant list as a moderator. Mute audio, mute video and hang-up on the
 * row whose messages reach bob are each sent to him addressed to user 102. The hang-up button on
 * carol's row, who is invited but absent, sends her an invite for the meeting instead. Bob then
 * closes alice's microphone, and alice's app must close it and refuse to reopen it with a toast.
 * row() finds a participant's button by building each adapter view afresh and matching its name
 * text.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ParticipantsJobTest extends InCallTestBase {

	@Test
	public void moderatorControlsOthersAndIsControlled() throws Exception {
		Peer bob = new Peer("bob", "bob123"), carol = new Peer("carol", "carol123");
		// The extra JSON is appended to the meeting data and makes 101 and 102 moderators, so
		// alice and bob can both control the call.
		final RenderActivity render = join("控制", ",\"moderatorIds\":\"101,102\",\"dataItemList\":[{\"dataId\":\"103\"}]");
		toMeeting(bob, "e_meeting_control_into", null);
		render.opParticipants.performClick();
		final ListView lv = (ListView) floating(R.id.lv);
		// The list fills asynchronously after bob's join message, so the count is polled until it
		// reaches three rows.
		await(() -> lv.getAdapter().getCount() == 3);

		row(lv, "李博", R.id.iv_mute_audio).performClick();
		assertEquals("102", bob.receive("e_meeting_control_mic_close").getString("toUserId"));
		row(lv, "李博", R.id.iv_mute_video).performClick();
		assertEquals("102", bob.receive("e_meeting_control_video_close").getString("toUserId"));
		row(lv, "李博", R.id.iv_hangup).performClick();
		assertEquals("102", bob.receive("e_meeting_control_ended").getString("toUserId"));
		// carol is invited but not in: her button invites her
		row(lv, "陈可", R.id.iv_hangup).performClick();
		assertEquals("" + meetingId, carol.receive("e_meeting_invite_main").getString("fromGroupId"));

		// the other moderator closes alice's microphone: her app does it and keeps it closed
		toMeeting(bob, "e_meeting_control_mic_close", "101");
		// poll() runs before each read of the shadow's flag, so pending work advances between
		// checks.
		await(() -> {
			poll();
			return sdk().microphoneClosed;
		});
		// A tap after a forced close must leave the microphone closed and show the force-close
		// toast.
		render.opMicrophone.performClick();
		assertTrue(sdk().microphoneClosed);
		assertEquals(render.getString(R.string.tx_video_render_manager_force_close_mic), ShadowToast.getTextOfLatestToast());
	}

	/** A view of the participant row with that name. */
	private static View row(ListView lv, String name, int id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row each time, so rows
			// that are not on screen are found too.
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.contacts_name)).getText().toString()))
				return row.findViewById(id);
		}
		throw new AssertionError("no row " + name);
	}
}

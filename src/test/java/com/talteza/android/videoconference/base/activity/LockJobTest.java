/*
 * Tests meeting lock on a meeting booked with 101 and 102 as moderators and 103 invited. Alice's
 * lock button shows a toast, switches its icon and sends the lock event to bob; carol's join check
 * is refused while it is locked. A second press unlocks, and a lock event from the other moderator
 * is picked up by polling and shown in alice's app.
 */
package com.talteza.android.videoconference.base.activity;

import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class LockJobTest extends InCallTestBase {

	@Test
	public void moderatorLocksAndUnlocks() throws Exception {
		Peer bob = new Peer("bob", "bob123"), carol = new Peer("carol", "carol123");
		// The extra fields make 101 and 102 moderators and invite 103 without them being in the
		// meeting.
		final RenderActivity render = join("加锁", ",\"moderatorIds\":\"101,102\",\"dataItemList\":[{\"dataId\":\"103\"}]");
		toMeeting(bob, "e_meeting_control_into", null);
		render.opLock.performClick();
		// The lock goes through the server, so the test waits for the success toast.
		await(() -> render.getString(R.string.tx_meeting_render_manager_lock_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_meeting_lock, icon(render.opLock));
		bob.receive("e_meeting_control_lock_true");
		// carol, invited but not in, may not join now
		assertEquals("meeting_locked", carol.call("dataproc.htm",
				"[{\"dataModel\":\"meeting_verify\",\"opType\":\"pwd_verify\",\"dataType\":\"meeting\",\"dataId\":\"" + meetingId + "\"}]")
				.getJSONObject("returnMsg").getString("resultCode"));

		// The same button toggles, so a second press unlocks.
		render.opLock.performClick();
		bob.receive("e_meeting_control_lock_false ");
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_meeting_unlock, icon(render.opLock));

		// the other moderator locks: alice's app shows it
		toMeeting(bob, "e_meeting_control_lock_true", "101");
		// Each round polls, since the event only arrives on a message fetch.
		await(() -> {
			poll();
			return render.getString(R.string.tx_meeting_render_manager_lock).equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_meeting_lock, icon(render.opLock));
	}
}

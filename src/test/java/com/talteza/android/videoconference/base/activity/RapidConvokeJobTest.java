/*
 * Checks the choices on the instant-call screen. With nobody ticked, the video call button only
 * shows a toast and starts no call. With only an offline contact ticked, the user is sent to quick
 * scheduling instead. With an online contact chosen, the call screen starts with that contact's
 * name, and bob receives a realtime invite from user 101.
 */
package com.talteza.android.videoconference.base.activity;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RapidConvokeJobTest extends InviteTestBase {

	@Test
	public void callingChosenOnlineUserInvitesAndWaits() throws Exception {
		Peer bob = new Peer("bob", "bob123");
		RapidConvokeConferenceActivity rapid = rapid();
		ListView lv = (ListView) view(rapid, R.id.lv);
		// nobody chosen: refused
		view(rapid, R.id.btn_video_convoke).performClick();
		assertEquals("先勾选一个人吧", ShadowToast.getTextOfLatestToast());
		// A refused press must not start the call screen.
		assertNull(started(CallActivity.class));

		// only offline users chosen: quick scheduling instead (online users are listed first)
		assertEquals("赵大伟", ((ContactsInfo) lv.getAdapter().getItem(2)).dataName);
		callRow(rapid, 2);
		assertNotNull(started(RapidAppointmentMeetingActivity.class));
		lv.performItemClick(null, 2, 0);

		assertEquals("李博", ((ContactsInfo) lv.getAdapter().getItem(0)).dataName);
		callRow(rapid, 0);
		assertEquals("李博", awaitStarted(CallActivity.class).getStringExtra("display"));
		// The invite is read from bob's own session, so it must have travelled to him rather than
		// only being built locally.
		JSONObject invite = bob.receive("e_meeting_invite_main");
		assertEquals("realtime", invite.getJSONArray("msgParams").getJSONObject(0).getString("inviteType"));
		assertEquals("101", invite.getString("fromUserId"));
	}
}

/*
 * A guest joins a room by its number and PIN and waits for the conference to start. The test then
 * checks the guest's identity and what the guest may not do. A moderator's mute event, sent
 * through the server, has to reach the guest through the guest's own message polling.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class GuestCallJobTest extends InCallTestBase {

	@Test
	public void guestEntersRoomWithPinAndFollowsModerator() throws Exception {
		// joinForm from GuestJoinJobTest fills in room R40002 with PIN 6666 on the login screen's
		// join form.
		view(GuestJoinJobTest.joinForm("R40002", "Gina", "6666"), R.id.btn_video).performClick();
		ActivityController<GuestRenderActivity> screen = Robolectric.buildActivity(GuestRenderActivity.class, awaitStarted(GuestRenderActivity.class)).setup();
		final GuestRenderActivity call = screen.get();
		await(() -> call.startConference);
		// The joined room's video PIN, 4022, is kept on the stored user info.
		assertEquals("4022", MyApplication.getUserInfo().videoPwd);
		// The guest shows up in the call as name@server host.
		assertEquals("Gina@" + server.host(), call.getVidyoInterface().getParticipantInfoList().participantInfos.get(0).uri);
		// Guests get no record button.
		assertEquals(View.GONE, call.opRecord.getVisibility());

		// the room's moderator mutes the guest: the guest's own message polling brings the order
		new Peer("carol", "carol123").send(new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", "e_meeting_control_mic_close")
				.fluentPut("fromGroupType", "room").fluentPut("fromGroupId", "402").fluentPut("toUserId", "" + MyApplication.getUserID()));
		// The mute order arrives asynchronously, so the test waits for the SDK to report the
		// microphone closed.
		await(() -> sdk().microphoneClosed);
		screen.pause().stop().destroy(); // its message polling ends with it (it would read later tests' sessions)
	}
}

/*
 * Tests the outgoing call screen. Calling the first rapid-call row starts the screen and sends the
 * peer an invitation; the peer's join answer then leads to the render screen in the caller's own
 * room, with manager rights. The screen is then reopened from the same intent to check three more
 * things: that cancel notifies the callee, that the 40-second timeout closes it, and that the
 * front camera is released when it is destroyed.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import talteza.android.library.view.surfaceview.CameraInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CallJobTest extends InviteTestBase {

	@Test
	public void answeredCallEntersOwnRoomCancelAndTimeoutGoBack() throws Exception {
		Peer bob = new Peer("bob", "bob123");
		callRow(rapid(), 0);
		Intent callIntent = awaitStarted(CallActivity.class);
		CallActivity call = open(CallActivity.class, callIntent);
		JSONObject invite = bob.receive("e_meeting_invite_main");
		String code = invite.getJSONArray("msgParams").getJSONObject(0).getString("inviteCode");

		// The peer's answer must echo the invite code from the invitation, be addressed to user
		// 101, and have answerType join. poll then lets the app fetch it.
		bob.send(new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", "e_meeting_invite_answer")
				.fluentPut("toUserId", "101").fluentPut("toGroupType", "meeting")
				.fluentPut("msgParams", new Object[] { new JSONObject().fluentPut("inviteCode", code).fluentPut("answerType", "join") }));
		poll();
		Intent render = awaitStarted(RenderActivity.class);
		assertEquals("5101", render.getStringExtra("entityId"));
		assertTrue(render.getBooleanExtra("isManager", false));
		assertTrue(call.isFinishing());

		// cancel tells the callee and goes back
		call = open(CallActivity.class, callIntent);
		view(call, R.id.tv_cancel).performClick();
		assertTrue(call.isFinishing());
		assertEquals(code, bob.receive("e_meeting_invite_cancel").getJSONArray("msgParams").getJSONObject(0).getString("inviteCode"));

		// no answer in 40 s: the timeout text, then back
		call = open(CallActivity.class, callIntent);
		// Idling 40 s of main-looper time shows the timeout text while the screen stays open; 3
		// more seconds finish it, so the screen closes after a short delay.
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, view(call, R.id.tv_timeout).getVisibility());
		assertFalse(call.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(call.isFinishing());

		// the screen's front camera is let go when it closes
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ActivityController<CallActivity> shown = Robolectric.buildActivity(CallActivity.class, callIntent).setup();
		assertNotNull(CameraInterface.getInstance().getCamera());
		shown.destroy();
		assertNull(CameraInterface.getInstance().getCamera());
	}
}

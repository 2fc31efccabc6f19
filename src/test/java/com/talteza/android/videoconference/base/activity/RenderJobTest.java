/*
 * In a call with bob present, checks that the microphone, camera and speaker buttons reach the SDK
 * shadow and switch their icons. It also checks that the dial pad sends tones and that a
 * video-preference choice reaches the SDK. It then sends the re-init broadcast with the last join
 * pushed back past a minute and expects a second join that keeps the microphone closed. Finally it
 * ends the call for everyone with the hang-up popup's left button. lastJoinAMinuteAgo() reaches
 * the private meetingHelper by reflection to move its requestTime.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.ListView;

import com.talteza.android.shadows.ShadowVidyoCoreInterface;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.MeetingHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenderJobTest extends InCallTestBase {

	@Test
	public void controlsReachSdkRejoinAndEndForAll() throws Exception {
		Peer bob = new Peer("bob", "bob123");
		final RenderActivity render = join("通话", "");
		toMeeting(bob, "e_meeting_control_into", null);
		ShadowVidyoCoreInterface sdk = sdk();
		render.opMicrophone.performClick();
		render.opCamera.performClick();
		render.opSpeaker.performClick();
		assertTrue(sdk.microphoneClosed && sdk.cameraClosed && sdk.speakerClosed);
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_microphone_c, icon(render.opMicrophone));
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_video_c, icon(render.opCamera));
		assertEquals(R.drawable.ic_renderactivity_bottom_oprate_speaker_c, icon(render.opSpeaker));

		render.opPass.performClick();
		floating(R.id.pass_num_one).performClick();
		floating(R.id.pass_num_jing).performClick();
		// The digits 1 and # are tapped on the floating pad, and the shadow's tones must read 1#,
		// in order.
		assertEquals("1#", sdk.tones.toString());

		render.opVideoDock.performClick();
		render.opQuality.performClick();
		view(render, R.id.iv_video_preference).performClick();
		// Item 8 of this popup must leave 12 in the shadow, the same value PreferencesJobTest
		// reaches through item 7 of its chooser.
		shadowOf((ListView) popup(R.id.lv)).performItemClick(8);
		assertEquals(12, sdk.videoPreferences);
		poll(); // alarm ticks: the 5-second heartbeat

		// the SDK logged in again: the call is joined again (a minute after the last join)
		lastJoinAMinuteAgo(render);
		// Without moving requestTime first, a rejoin this soon after the first join would not pass
		// the time rule, and joinCount would stay at 1.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_init_video_component"));
		await(() -> render.joinCount == 2);
		// The earlier microphone close is applied again on the new join.
		assertTrue(sdk.microphoneClosed);

		view(render, R.id.tv_hangup).performClick();
		popup(R.id.btn_left).performClick();
		assertTrue(render.isFinishing());
		// The end message uses toGroupId rather than toUserId, so it is addressed to the whole
		// meeting.
		assertEquals("" + meetingId, bob.receive("e_meeting_control_ended").getString("toGroupId"));
	}

	/** Moves the last join request a minute back (the app's rejoin rule counts real minutes). */
	private static void lastJoinAMinuteAgo(RenderActivity render) throws Exception {
		Field helper = RenderActivity.class.getDeclaredField("meetingHelper");
		Field time = MeetingHelper.class.getDeclaredField("requestTime");
		helper.setAccessible(true);
		time.setAccessible(true);
		// Subtracting 61000 ms puts the last request 61 seconds back, just past a full minute, so
		// the minute-based check is met.
		time.setLong(helper.get(render), System.currentTimeMillis() - 61000);
	}
}

/*
 * Configures VideoHelper with a name and the server's https address, then initializes it against a
 * plain caller activity. It joins a room as a guest participant, and a watcher records "ok" or the
 * failure code for each link attempt. The render intent this produces is checked, then the render
 * activity is started by hand and the test waits for its events. After that the test switches
 * microphone, speaker and camera off and exits. Finally, a meeting with a wrong password must
 * fail, and joining by the room address with the for-result flag must start the render screen with
 * VideoHelper's request code.
 */
package com.talteza.android.framework.vidyo.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.shadows.ShadowVidyoCoreInterface;
import com.talteza.android.videoconference.base.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A caller's app joins a room and a meeting through VideoHelper, pointed at the platform stand-in by config. */
public class VideoHelperJobTest extends AppTestBase {

	/** The caller's render screen. */
	public static class Render extends VideoRenderActivity {
		/**
		 * Static, so events from each Render instance built in this test go into the same list.
		 */
		static final List<Integer> events = new ArrayList<Integer>();

		@Override
		protected void onCreateActivity(Bundle savedInstanceState) {
		}

		@Override
		protected void handleVideoOutEvent(VideoEvent videoEvent) {
			events.add(videoEvent.event);
		}
	}

	/**
	 * Holds "ok" for each link success and the result code for each failure, in the order they
	 * arrive.
	 */
	final List<Object> link = new ArrayList<Object>();
	final VideoLinkWatcher watcher = new VideoLinkWatcher() {
		public void onLinkStart() {
		}

		public void onLinkObjectHaveFind(String seatCode) {
		}

		public void onLinkSuccess() {
			link.add("ok");
		}

		public void onLinkFailure(VideoLinkResult result) {
			link.add(result.code);
		}
	};

	@Test
	public void joinRoomSwitchAndExit() throws Exception {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final VideoHelper helper = VideoHelper.getInstance();
		helper.config("talteza", "https://" + server.host() + "/");
		assertTrue(helper.initVideoComponent(caller));

		VideoParticipant hank = new VideoParticipant();
		hank.participantName = "Hank";
		hank.participantMobile = "13900000000";
		VideoRoom room = new VideoRoom();
		room.roomId = "402";
		room.roomPwd = "6666";
		helper.joinVideo(hank, room, null, caller, Render.class, watcher);
		// The AppTestBase await keeps polling until an activity start is recorded and returns that
		// start.
		Intent render = await(() -> shadowOf(caller).getNextStartedActivityForResult()).intent;
		assertEquals("ok", link.get(0));
		assertEquals("4022", render.getStringExtra("roomPIN"));
		assertEquals("Hank", render.getStringExtra("guestUserName"));

		// Builds the render activity from the intent the join produced. Its video events then
		// start reaching Render.events.
		Robolectric.buildActivity(Render.class, render).setup();
		await(() -> Render.events.contains(-1005));
		assertEquals("Hank", helper.getVideoInterface().getParticipantInfoList().participantInfos.get(0).name);
		helper.switchMicrophone(false);
		helper.switchSpeaker(false);
		helper.switchCamera(0);
		// Reads the closed flags from the SDK's Robolectric shadow to check that the three switch
		// calls reached the SDK.
		ShadowVidyoCoreInterface sdk = Shadow.extract(VidyoCoreInterface.getInstance());
		assertTrue(sdk.microphoneClosed && sdk.speakerClosed && sdk.cameraClosed);
		helper.exitVideo();
		await(() -> Render.events.contains(-1006));
		assertEquals(0, helper.getVideoInterface().getParticipantSize());

		// a meeting with a wrong password is refused; a room given by its address starts the render screen for a result
		VideoMeeting meeting = new VideoMeeting();
		meeting.meetingId = "302";
		meeting.meetingPwd = "1234";
		helper.joinVideo(hank, meeting, null, caller, Render.class, watcher);
		// The refused meeting is reported to the watcher as failure code 4.
		await(() -> link.contains(4));
		room = new VideoRoom();
		// Reuses the room address the first join put into the render intent.
		room.roomUrl = render.getStringExtra("roomURL");
		helper.joinVideo(hank, room, null, caller, Render.class, watcher, true);
		ShadowActivity.IntentForResult started = await(() -> shadowOf(caller).getNextStartedActivityForResult());
		assertEquals(VideoHelper.REQUEST_CODE_START_RENDER_ACTIVITY_FOR_RESULT, started.requestCode);
	}
}

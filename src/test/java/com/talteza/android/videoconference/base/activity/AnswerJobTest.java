/*
 * End-to-end tests of receiving calls. In the first, a peer sends an invitation, the app polls it
 * in, and the answer screen rings; accepting it starts the render screen, and both members end up
 * active in one meeting. The second covers an invitation that times out and one that arrives while
 * another is ringing; both leave notifications that open the caller's details. The third has the
 * portal call in over SOAP, and the call is answered through the SDK. Answer screens are built
 * from the intent the app started and are torn down by the test.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.framework.vidyo.jni.ParticipantList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnswerJobTest extends InviteTestBase {

	@Test
	public void calleeRingsAcceptsAndBothEndInOneConference() throws Exception {
		// Robolectric's media player needs media info registered for the default ringtone URI
		// before the app can prepare it. The create listener collects each player's shadow, so the
		// test can see one reach STARTED, which means the phone is ringing.
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Peer bob = new Peer("bob", "bob123");
		home();
		invite(bob, "102_5102_1", "60");
		poll();
		ActivityController<AnswerActivity> screen = answerScreen();
		AnswerActivity answer = screen.get();
		assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

		view(answer, R.id.btn_video).performClick();
		Intent render = awaitStarted(RenderActivity.class);
		assertEquals("5102", render.getStringExtra("entityId"));
		// The answer event the peer receives must carry the same invite code that was sent in the
		// invitation, unchanged.
		assertEquals("102_5102_1", bob.receive("e_meeting_invite_answer").getJSONArray("msgParams").getJSONObject(0).getString("inviteCode"));
		assertTrue(answer.isFinishing());
		screen.pause().stop().destroy();

		// the caller, told of the answer, enters (as its render screen reports it); the callee joins the caller's room
		String meeting = render.getStringExtra("meetingID");
		// The peer posts the into-meeting event for the meeting id taken from the render intent,
		// before the callee's render screen is opened.
		bob.send(new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", "e_meeting_control_into")
				.fluentPut("fromGroupType", "meeting").fluentPut("fromGroupId", meeting).fluentPut("toGroupType", "meeting").fluentPut("toGroupId", meeting));
		RenderActivity r = open(RenderActivity.class, render);
		await(() -> r.startConference);
		// Both rows of the meeting's member list must have dataStatus 1, and the list must hold
		// exactly two rows.
		await(() -> {
			JSONArray in = http("search.htm", "ucid", "101", "secode", MyApplication.getSessionCode(), "bizType", "meeting_member",
					"dataId", meeting).getJSONArray("resultList");
			return in.size() == 2 && "1".equals(in.getJSONObject(0).getString("dataStatus")) && "1".equals(in.getJSONObject(1).getString("dataStatus"));
		});
	}

	@Test
	public void unansweredOrBusyInvitationLeavesMissedNotification() throws Exception {
		Peer bob = new Peer("bob", "bob123"), carol = new Peer("carol", "carol123");
		home();
		// an invitation whose validTime is nearly spent times out
		invite(bob, "102_5102_2", "6");
		poll();
		ActivityController<AnswerActivity> first = answerScreen();
		await(() -> first.get().isFinishing());
		first.pause().stop().destroy();
		// a call while another one rings only leaves a notification
		invite(bob, "102_5102_3", "60");
		poll();
		ActivityController<AnswerActivity> ringing = answerScreen();
		invite(carol, "103_5103_1", "60");
		poll();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are expected: one from the invitation that timed out and one from the
		// call that came in while the second was ringing. No new answer screen is started for the
		// busy call.
		await(() -> missed(nm).size() == 2);
		assertNull(started(AnswerActivity.class));
		// each notification opens its caller's detail
		Set<String> callers = new HashSet<>();
		for (Notification n : missed(nm)) {
			// Each notification's RemoteViews is inflated into a throwaway FrameLayout, so its
			// left button can be clicked like an ordinary view.
			n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()))
					.findViewById(R.id.btn_left).performClick();
			callers.add(awaitStarted(DetailContactsActivity.class).getStringExtra("userId"));
		}
		// A set is used so the order in which the notifications come back does not matter.
		assertEquals(new HashSet<>(Arrays.asList("102", "103")), callers);
		ringing.pause().stop().destroy();
	}

	@Test
	public void sdkIncomingCallIsAnsweredThroughTheSdk() throws Exception {
		home();
		awaitVideoLogin();
		// bob's client asks the portal to call alice's endpoint
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + "/services/v1_1/VidyoPortalUserService").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("v102:vp-102-bob".getBytes("UTF-8")));
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n:inviteToConference xmlns:n=\"http://portal.vidyo.com/user/v1_1\">"
					+ "<n:conferenceID>5102</n:conferenceID><n:entityID>5101</n:entityID></n:inviteToConference></v:Body></v:Envelope>").getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		ActivityController<AnswerActivity> screen = answerScreen();
		AnswerActivity answer = screen.get();
		// For a call coming through the SDK the audio button is INVISIBLE, and accepting it starts
		// a render intent flagged with callByVidyoEvent.
		assertEquals(View.INVISIBLE, view(answer, R.id.btn_audio).getVisibility());
		view(answer, R.id.btn_video).performClick();
		Intent render = awaitStarted(RenderActivity.class);
		assertTrue(render.getBooleanExtra("callByVidyoEvent", false));
		screen.pause().stop().destroy();
		// the call screen answers through the SDK, which enters the calling conference
		ActivityController<RenderActivity> call = Robolectric.buildActivity(RenderActivity.class, render).setup();
		// The SDK reports one participant once the render screen has entered the calling
		// conference.
		await(() -> ((ParticipantList) VidyoCoreInterface.getInstance().GetParticipantInfoList()).numParticipants == 1);
		call.pause().stop().destroy();
	}

	/** The answer screen the app started; destroyed by the test once done (its countdown runs on a timer thread). */
	static ActivityController<AnswerActivity> answerScreen() throws Exception {
		// awaitStarted yields only the intent the app asked to start; building and setting up an
		// activity from that intent is what brings the screen up under Robolectric.
		return Robolectric.buildActivity(AnswerActivity.class, awaitStarted(AnswerActivity.class)).setup();
	}

	/** The missed-invitation notifications (ids 7780-7799). */
	static List<Notification> missed(NotificationManager nm) {
		List<Notification> out = new ArrayList<>();
		// The upper bound is exclusive; an empty list means no missed invitations are showing.
		for (StatusBarNotification n : nm.getActiveNotifications())
			if (n.getId() >= 7780 && n.getId() < 7800)
				out.add(n.getNotification());
		return out;
	}
}

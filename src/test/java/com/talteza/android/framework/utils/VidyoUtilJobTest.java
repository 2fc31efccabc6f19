/*
 * Logs the app in through its own form, then waits until the video SDK reports that it started. It
 * then makes two join calls and two invite calls through VidyoUtil. Each outcome is appended to
 * one shared list, and the test waits for each one before making the next call. That keeps the
 * recorded order fixed, so a single string comparison checks both order and results. The test also
 * reads the notices the other endpoint received and checks that a guest join with a PIN starts the
 * render screen for a result with the given extras.
 */
package com.talteza.android.framework.utils;

import com.talteza.android.framework.vidyo.decorate.VideoHelperJobTest;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import talteza.android.library.net.webservice.WSRequestUtil;
import talteza.android.library.net.webservice.WSResult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After the app's login set up the portal service, VidyoUtil joins and invites through the portal stand-in. */
public class VidyoUtilJobTest extends AppTestBase {

	/**
	 * Filled by both the join handler and the invite callback. The order of entries is the order
	 * in which the calls finished.
	 */
	final List<String> results = new ArrayList<String>();

	@Test
	public void joinInviteAndStartGuestRender() throws Exception {
		LoginActivity login = startApp().get();
		open(MainMenuActivity.class, login(login, "alice", "alice123")); // home logs the video SDK in
		// The AppTestBase await hosts started services and idles the main looper until the
		// condition is true, failing after 60 s.
		await(() -> MyApplication.getInstance().vidyoInitSuccess());

		VidyoUtil.join(login, "6302", "0000", handler("join"));
		// Waiting for each result before the next call stops the outcomes from interleaving.
		await(() -> results.size() == 1);
		VidyoUtil.invit(login, callback(), "5101", "9999");
		await(() -> results.size() == 2);
		VidyoUtil.join(login, "6302", "3022", handler("join"));
		await(() -> results.size() == 3);
		VidyoUtil.invitToMyRoom(login, callback(), "5102");
		await(() -> results.size() == 4);
		// The first join (PIN 0000) and the first invite fail. The second join (PIN 3022) and the
		// invite to the user's own room succeed.
		assertEquals("[join failed, invite failed, join ok, invite ok]", results.toString());
		assertEquals("call\t5101\t王小丽", bobsPortalNotices()); // what bob's endpoint hears: alice calls him into her room
		// the portal tells the SDK that alice entered the meeting's conference
		await(() -> VidyoHelper.getInstance().getNativeInterface().getParticipantInfoList().participantInfos.toString().contains("王小丽"));

		// The guest URL is built from the server's host plus a key parameter. The room PIN, the
		// guest name and request code 7 must reach the started intent.
		VidyoUtil.startVideoRenderActivityByGuestWithPINForResult(login, VideoHelperJobTest.Render.class, "http://" + server.host()
				+ "/guest.htm?url=" + server.host() + "&key=R40002", "4022", "Hank", 7);
		// This is read without await, so the start has to be recorded as soon as the method
		// returns.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals("4022", started.intent.getStringExtra("roomPIN"));
		assertEquals("Hank", started.intent.getStringExtra("guestUserName"));
	}

	/** Fetches (and so takes) what the portal tells bob's endpoint. */
	private static String bobsPortalNotices() throws Exception {
		// Authenticates as the other endpoint's account, not the logged-in user.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + "/services/endpoint/notices").openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("v102:vp-102-bob".getBytes("UTF-8")));
		// The \A delimiter makes next() return the whole body in one token. An empty body yields
		// "".
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	/**
	 * A successful result records "<name> ok", and any request exception records "<name> failed".
	 */
	private WSRequestUtil.ResultHandler handler(final String name) {
		return new WSRequestUtil.ResultHandler() {
			public void handleResult(WSResult result) {
				results.add(name + " ok");
			}

			public void onRequestException(Exception e) {
				results.add(name + " failed");
			}
		};
	}

	private VidyoUtil.InvitCallback callback() {
		return new VidyoUtil.InvitCallback() {
			public void invitSuccess() {
				results.add("invite ok");
			}

			public void invitFailed() {
				results.add("invite failed");
			}
		};
	}
}

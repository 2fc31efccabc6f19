package com.talteza.android.videoconference.base.service;

import android.content.Intent;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.activity.InviteTestBase.Peer;
import com.talteza.android.videoconference.base.entity.MessageParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class MessageServiceJobTest extends AppTestBase {

	@Test
	public void pollsEveryFourthTickAndBroadcastsEachMessageOnce() throws Exception {
		login(startApp().get(), "alice", "alice123");
		ShadowLooper.idleMainLooper();
		Peer bob = new Peer("bob", "bob123");
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'one',toUserId:'101'}");
		MessageService service = (MessageService) services.get(MessageService.class.getName());
		int polls = count("action.talteza.system.message.heartbeat", null);
		for (int i = 0; i < 8; i++) { // eight 1-s ticks, handed straight to the poll timer
			service.serverMessageReceiver.onReceive(service, new Intent("action.system.application.alarm"));
		}
		assertEquals(polls + 2, count("action.talteza.system.message.heartbeat", null));
		await(() -> count("action.talteza.system.message", "one") > 0);
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'two',toUserId:'101'}");
		tick(4); // a later poll brings the new message, not the old one again
		await(() -> count("action.talteza.system.message", "two") > 0);
		assertEquals(1, count("action.talteza.system.message", "one"));
	}

	/** Sends the app's 1-s alarm broadcast n times. */
	public static void tick(int n) {
		for (int i = 0; i < n; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.system.application.alarm"));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Broadcasts sent so far with this action (and, if given, carrying a message with this content). */
	static int count(String action, String content) {
		int n = 0;
		for (Intent i : new ArrayList<>(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			MessageParam m = (MessageParam) i.getSerializableExtra("msgEntity");
			if (action.equals(i.getAction()) && (content == null || m != null && content.equals(m.msgContent))) {
				n++;
			}
		}
		return n;
	}
}

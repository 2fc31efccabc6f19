/*
 * Tests in-call chat both ways: alice joins a meeting she booked, bob enters, alice's message
 * reaches bob's inbox and bob's reply shows in her chat window. Both messages are stored locally
 * under the meeting's id, and leaving the meeting and destroying the call screen empties that
 * store.
 */
package com.talteza.android.videoconference.base.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.MessageParam;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class InCallChatJobTest extends InCallTestBase {

	@Test
	public void meetingMessagesGoBothWaysAndAreDroppedOnLeaving() throws Exception {
		Peer bob = new Peer("bob", "bob123");
		RenderActivity render = join("会中聊天", "");
		// Bob's enter event, so the meeting has someone to chat with.
		toMeeting(bob, "e_meeting_control_into", null);
		// The chat window is added straight to the window manager, so its views are found with
		// floating() rather than through the activity.
		render.opChat.performClick();
		((EditText) floating(R.id.et_edit_content)).setText("大家好");
		floating(R.id.btn_send_w).performClick();
		JSONObject sent = bob.receive("msg_general");
		assertEquals("msg_meeting", sent.getString("msgType"));
		assertEquals("大家好", sent.getString("msgContent"));

		// The meeting group fields make the app take the reply as this meeting's chat.
		bob.send(new JSONObject().fluentPut("msgType", "msg_meeting").fluentPut("msgCode", "msg_general").fluentPut("msgContent", "收到")
				.fluentPut("fromGroupType", "meeting").fluentPut("fromGroupId", "" + meetingId)
				.fluentPut("toGroupType", "meeting").fluentPut("toGroupId", "" + meetingId));
		final ListView lv = (ListView) floating(R.id.lv);
		// Each round polls, because the app only fetches messages on its alarm ticks.
		await(() -> {
			poll();
			return lv.getAdapter().getCount() == 2;
		});
		// Two rows: the sent message and the received reply, both stored with this meeting as
		// target.
		assertEquals(2, stored().call().intValue());

		view(render, R.id.tv_hangup).performClick();
		popup(R.id.btn_right).performClick();
		// Driving the call screen through pause, stop and destroy runs the cleanup done on
		// leaving.
		call.pause().stop().destroy();
		await(() -> stored().call() == 0);
	}

	/** How many of this meeting's messages the local database holds. */
	private Callable<Integer> stored() {
		return () -> MyApplication.getDao().findAll(Selector.from(MessageParam.class).where("toGroupId", "=", "" + meetingId)).size();
	}
}

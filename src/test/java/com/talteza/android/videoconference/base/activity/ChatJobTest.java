/*
 * Tests user and group chat end to end through the contact screens. In the user test, a sent
 * message reaches the signed-in peer once, the peer's reply arrives through the app's polling, and
 * reopening the chat shows the history. The group test also checks that a peer's file message
 * opens the file viewer. click waits for the contact list to load and taps a row by name; rows
 * ticks the app's alarm until a list has the expected count.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.service.MessageServiceJobTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChatJobTest extends InviteTestBase {

	@Test
	public void userChatReachesSignedInPeerOnceAndKeepsHistory() throws Exception {
		new Peer("alice", "alice123"); // clears what earlier tests left for alice
		MainMenuActivity home = home();
		Peer bob = new Peer("bob", "bob123");
		ListContactsActivity contacts = open(ListContactsActivity.class, tap(view(home, R.id.ziv_contacts), ListContactsActivity.class));
		click(contacts, "李博");
		DetailContactsActivity detail = open(DetailContactsActivity.class, awaitStarted(DetailContactsActivity.class));
		view(detail, R.id.btn_fxx).performClick();
		ChatActivity chat = open(ChatActivity.class, awaitStarted(ChatActivity.class));
		ListView lv = (ListView) view(chat, R.id.lv);

		view(chat, R.id.btn_send).performClick(); // empty: the code's check keeps it back
		assertEquals(0, lv.getAdapter().getCount());
		((EditText) view(chat, R.id.et_edit_content)).setText("hello bob");
		view(chat, R.id.btn_send).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		JSONArray got = await(() -> {
			JSONArray a = bob.receive();
			return a.isEmpty() ? null : a;
		});
		assertEquals("hello bob", got.getJSONObject(0).getString("msgContent"));
		// The sum stays 1 only if the second receive comes back empty, meaning the message was not
		// handed out again.
		assertEquals(1, got.size() + bob.receive().size()); // handed out once

		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'hello alice',toUserId:'101'}");
		rows(lv, 2); // alice's polling brings the reply into the open chat
		rows((ListView) view(open(ChatActivity.class, chat.getIntent()), R.id.lv), 2); // history from the database
	}

	@Test
	public void groupChatShowsPeersFileMessage() throws Exception {
		new Peer("alice", "alice123");
		MainMenuActivity home = home();
		new Peer("bob", "bob123").send("{msgType:'msg_group',msgCode:'msg_general',msgContent:'plan.pdf',fromGroupId:'201',"
				+ "fromGroupType:'group',toGroupId:'201',toGroupType:'group',msgParams:[{dataType:'File',dataUrl:'http://127.0.0.1/plan.pdf'}]}");
		ListContactsActivity contacts = open(ListContactsActivity.class, tap(view(home, R.id.ziv_contacts), ListContactsActivity.class));
		view(contacts, R.id.tv_contacts_group).performClick();
		ListDiscussionGroupActivity groups = open(ListDiscussionGroupActivity.class, awaitStarted(ListDiscussionGroupActivity.class));
		click(groups, "项目组");
		ChatActivity chat = open(ChatActivity.class, awaitStarted(ChatActivity.class));
		ListView lv = (ListView) view(chat, R.id.lv);
		rows(lv, 1); // bob's message, from the poll or the history
		((EditText) view(chat, R.id.et_edit_content)).setText("ok");
		view(chat, R.id.btn_send).performClick();
		// Position 1 holds the sent reply, after the peer's file message at position 0.
		await(() -> Long.valueOf(0).equals(((MessageParam) lv.getItemAtPosition(1)).syncTime)); // sent, then stored
		// Row 0 is the peer's file message; clicking its left-side content opens the file viewer
		// with the message's dataUrl.
		lv.getChildAt(0).findViewById(R.id.tv_left_content).performClick();
		assertEquals("http://127.0.0.1/plan.pdf", awaitStarted(FileViewActivity.class).getStringExtra("fileUrl"));

		rows((ListView) view(open(ChatActivity.class, chat.getIntent()), R.id.lv), 2);
	}

	/** Clicks the list row whose contact has the given name, once the list has loaded. */
	static void click(Activity a, String name) throws Exception {
		ListView lv = (ListView) view(a, R.id.lv);
		// The callable returns the row's position, or null while no contact of that name is
		// listed. The first matching row wins.
		int pos = await(() -> {
			for (int i = 0; i < lv.getCount(); i++) {
				Object o = lv.getItemAtPosition(i);
				if (o instanceof ContactsInfo && name.equals(((ContactsInfo) o).dataName)) {
					return i;
				}
			}
			return null;
		});
		// The view passed is always row 0's child, whichever position is clicked, and pos is
		// passed as both position and id.
		lv.performItemClick(lv.getChildAt(0), pos, pos);
	}

	/** Waits, ticking the app's alarm, until the list shows n rows. */
	static void rows(ListView lv, int n) throws Exception {
		await(() -> {
			// Each pass ticks the alarm once, so new messages are polled in before the count is
			// read.
			MessageServiceJobTest.tick(1);
			return lv.getCount() == n;
		});
	}
}

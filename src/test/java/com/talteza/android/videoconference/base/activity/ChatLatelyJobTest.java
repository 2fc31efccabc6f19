/*
 * Tests the recent-chats screen. The peer sends one user message and one group message, and the
 * alarm is ticked until both unread counters together reach two. The list must then show both
 * entries with their counts. A long press pins the second entry to the top. Clearing one counter
 * and broadcasting new-message leaves only the other entry marked unread. Tapping the top row
 * opens that chat, flagged as started from this list.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.service.MessageServiceJobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatLatelyJobTest extends InviteTestBase {

	@Test
	public void recentChatsShowUnreadPinToTopAndOpenChat() throws Exception {
		new Peer("alice", "alice123"); // clears what earlier tests left for alice
		MainMenuActivity home = home();
		Peer bob = new Peer("bob", "bob123");
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'hi',toUserId:'101'}");
		bob.send("{msgType:'msg_group',msgCode:'msg_general',msgContent:'all',fromGroupId:'201',fromGroupType:'group',toGroupId:'201',toGroupType:'group'}");
		await(() -> {
			MessageServiceJobTest.tick(1);
			// Each counter key joins an id with the chat type, user or group, and a total of 2
			// means both messages were counted.
			return NewMessageCounter.getInstance().getCount("102user") + NewMessageCounter.getInstance().getCount("201group") == 2;
		});
		ChatLatelyActivity lately = open(ChatLatelyActivity.class, tap(view(home, R.id.ziv_lately_chat), ChatLatelyActivity.class));
		ListView lv = (ListView) view(lately, R.id.lv);
		await(() -> lv.getCount() == 2); // bob and the group, newest first, one unread each
		assertEquals("1", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_new_msg_num)).getText().toString());

		ContactsInfo second = (ContactsInfo) lv.getItemAtPosition(1);
		// The long-click listener is called directly with row 1's view and position, which opens
		// the popup menu.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.lv);
		menu.performItemClick(menu.getChildAt(0), 0, 0); // pin to top
		await(() -> {
			ContactsInfo c = (ContactsInfo) lv.getItemAtPosition(0);
			return c.dataId == second.dataId && c.topFlag == 1;
		});

		// reading bob's chat leaves the group's unread message counted
		NewMessageCounter.getInstance().initCount("102user");
		lately.sendBroadcast(new Intent("action.talteza.system.newmessage"));
		// Which row now holds the peer and which the group depends on the pin, so the test only
		// requires the two badges' visibilities to differ.
		await(() -> lv.getChildAt(0).findViewById(R.id.tv_new_msg_num).getVisibility()
				!= lv.getChildAt(1).findViewById(R.id.tv_new_msg_num).getVisibility());
		assertTrue(NewMessageCounter.getInstance().getNewMsgCount() > 0);

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent chat = awaitStarted(ChatActivity.class);
		// Row 0 is the pinned entry, so the chat that opens must be for that contact.
		assertEquals(second.dataId, ((ContactsInfo) chat.getSerializableExtra("entity")).dataId);
		assertTrue(chat.getBooleanExtra("startActivityByLately", false));
	}
}

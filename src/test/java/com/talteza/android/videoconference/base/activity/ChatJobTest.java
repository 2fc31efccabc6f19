package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.service.MessageServiceJobTest;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

public class ChatJobTest extends AppTestBase {

	@Test
	public void userChatReachesSignedInPeerOnceAndKeepsHistory() throws Exception {
		new Peer("alice", "alice123"); // clears what earlier tests left for alice
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		Peer bob = new Peer("bob", "bob123");
		tap(view(home, R.id.ziv_contacts));
		ListContactsActivity contacts = open(ListContactsActivity.class, next(home, ListContactsActivity.class));
		click(contacts, "李博");
		DetailContactsActivity detail = open(DetailContactsActivity.class, next(contacts, DetailContactsActivity.class));
		view(detail, R.id.btn_fxx).performClick();
		ChatActivity chat = open(ChatActivity.class, next(detail, ChatActivity.class));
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
		assertEquals(1, got.size() + bob.receive().size()); // handed out once

		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'hello alice',toUserId:'101'}");
		rows(lv, 2); // alice's polling brings the reply into the open chat
		rows((ListView) view(open(ChatActivity.class, chat.getIntent()), R.id.lv), 2); // history from the database
	}

	@Test
	public void groupChatShowsPeersFileMessage() throws Exception {
		new Peer("alice", "alice123");
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		new Peer("bob", "bob123").send("{msgType:'msg_group',msgCode:'msg_general',msgContent:'plan.pdf',fromGroupId:'201',"
				+ "fromGroupType:'group',toGroupId:'201',toGroupType:'group',msgParams:[{dataType:'File',dataUrl:'http://127.0.0.1/plan.pdf'}]}");
		tap(view(home, R.id.ziv_contacts));
		ListContactsActivity contacts = open(ListContactsActivity.class, next(home, ListContactsActivity.class));
		view(contacts, R.id.tv_contacts_group).performClick();
		ListDiscussionGroupActivity groups = open(ListDiscussionGroupActivity.class, next(contacts, ListDiscussionGroupActivity.class));
		click(groups, "项目组");
		ChatActivity chat = open(ChatActivity.class, next(groups, ChatActivity.class));
		ListView lv = (ListView) view(chat, R.id.lv);
		rows(lv, 1); // bob's message, from the poll or the history
		((EditText) view(chat, R.id.et_edit_content)).setText("ok");
		view(chat, R.id.btn_send).performClick();
		await(() -> Long.valueOf(0).equals(((MessageParam) lv.getItemAtPosition(1)).syncTime)); // sent, then stored
		lv.getChildAt(0).findViewById(R.id.tv_left_content).performClick();
		assertEquals("http://127.0.0.1/plan.pdf", next(chat, FileViewActivity.class).getStringExtra("fileUrl"));

		rows((ListView) view(open(ChatActivity.class, chat.getIntent()), R.id.lv), 2);
	}

	/** A second signed-in user, driven over HTTP against the stand-in; first fetches what earlier tests left for it. */
	public static class Peer {
		public final String ucid, secode;

		public Peer(String acct, String pwd) throws Exception {
			JSONObject r = get("loginAgent.htm", "loginAcct=" + acct + "&loginPwd=" + Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
			ucid = r.getString("ucid");
			secode = r.getString("secode");
			receive();
		}

		public void send(String msg) throws Exception {
			call("msgsend.htm", "[" + msg + "]");
		}

		public JSONArray receive() throws Exception {
			return call("msgreceive.htm", "[]").getJSONArray("resultList");
		}

		public JSONObject call(String action, String dataList) throws Exception {
			return get(action, "ucid=" + ucid + "&secode=" + secode + "&dataList=" + URLEncoder.encode(dataList, "UTF-8"));
		}

		static JSONObject get(String action, String query) throws Exception {
			try (InputStream in = new URL("http://" + server.host() + "/" + action + "?" + query).openStream()) {
				return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		}
	}

	/** The home tiles answer touches, not clicks. */
	public static void tap(View tile) {
		long t = SystemClock.uptimeMillis();
		tile.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static Intent next(Activity a, Class<?> cls) throws Exception {
		return await(() -> {
			Intent i = Shadows.shadowOf(a).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
		});
	}

	/** Clicks the list row whose contact has the given name, once the list has loaded. */
	static void click(Activity a, String name) throws Exception {
		ListView lv = (ListView) view(a, R.id.lv);
		int pos = await(() -> {
			for (int i = 0; i < lv.getCount(); i++) {
				Object o = lv.getItemAtPosition(i);
				if (o instanceof ContactsInfo && name.equals(((ContactsInfo) o).dataName)) {
					return i;
				}
			}
			return null;
		});
		lv.performItemClick(lv.getChildAt(0), pos, pos);
	}

	/** Waits, ticking the app's alarm, until the list shows n rows. */
	static void rows(ListView lv, int n) throws Exception {
		await(() -> {
			MessageServiceJobTest.tick(1);
			return lv.getCount() == n;
		});
	}
}

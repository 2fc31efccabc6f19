/*
 * Checks how messages arriving while the app is in the background are dispatched. Chat messages
 * become notifications that open the chat screen and raise per-conversation counters. With the
 * popup preference on, an overlay takes a fast reply that reaches the sender. An appointment
 * yields a notification for the conference screen, and an invitation starts the answer screen.
 * leaveApp must run after login so the app no longer counts as foreground. notification(id) keeps
 * ticking the alarm until the notification manager holds that id.
 */
package com.talteza.android.videoconference.base.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AnswerActivity;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.activity.ConferenceMyActivity;
import com.talteza.android.videoconference.base.activity.InviteTestBase.Peer;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.service.MessageServiceJobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import talteza.android.library.view.preferencelistview.PreferenceUtil;

import static org.junit.Assert.assertEquals;

public class MessageDispatchJobTest extends AppTestBase {

	@Test
	public void chatMessagesAreCountedAndNotifiedOrShownForFastReply() throws Exception {
		new Peer("alice", "alice123"); // clears what earlier tests left for alice
		login(startApp().get(), "alice", "alice123");
		// From here on the app is not the foreground process, which is the state these
		// notification checks rely on.
		leaveApp();
		Peer bob = new Peer("bob", "bob123");
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'hi',toUserId:'101'}");
		bob.send("{msgType:'msg_group',msgCode:'msg_general',msgContent:'all',fromGroupId:'201',fromGroupType:'group',toGroupId:'201',toGroupType:'group'}");
		// getSavedIntent unwraps the PendingIntent, so the test sees the intent the notification
		// would launch.
		Intent user = Shadows.shadowOf(notification(102).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), user.getComponent().getClassName());
		// The notification with id 102 carries a user entity with dataId 102, and the one with id
		// 103 carries the group entity with dataId 201.
		assertEquals(102, ((ContactsInfo) user.getSerializableExtra("entity")).dataId);
		assertEquals(201, ((ContactsInfo) Shadows.shadowOf(notification(103).contentIntent).getSavedIntent().getSerializableExtra("entity")).dataId);
		// Counter keys join the id and the type, such as "102user" and "201group". A value of
		// exactly 1 shows that each message was counted once.
		await(() -> NewMessageCounter.getInstance().getCount("102user") == 1 && NewMessageCounter.getInstance().getCount("201group") == 1);

		PreferenceUtil.setSimpleCheckValue("msgPopupWindow", true);
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgContent:'there?',toUserId:'101'}");
		// Each pass ticks the alarm once to drive polling, then scans the window manager's views
		// for the one holding the send button. Returning null keeps await waiting.
		View overlay = await(() -> {
			MessageServiceJobTest.tick(1);
			WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				if (v.findViewById(R.id.btn_send_w) != null) {
					return v;
				}
			}
			return null;
		});
		((EditText) overlay.findViewById(R.id.et_edit_content)).setText("yes");
		overlay.findViewById(R.id.btn_send_w).performClick();
		// Polls the peer's inbox until the server has delivered at least one message to it.
		JSONArray got = await(() -> {
			JSONArray a = bob.receive();
			return a.isEmpty() ? null : a;
		});
		assertEquals("yes", got.getJSONObject(0).getString("msgContent"));
	}

	@Test
	public void appointmentReminderNotifiesAndInvitationOpensAnswer() throws Exception {
		login(startApp().get(), "alice", "alice123");
		leaveApp();
		Peer bob = new Peer("bob", "bob123");
		// The appointment lists user 101 as its only item, so the server pushes it to the
		// logged-in account.
		bob.call("dataproc.htm", "[{dataModel:'meeting_appointment',opType:'create',dataName:'weekly',dataItemList:'[{dataType:\"user\",dataId:\"101\"}]'}]");
		Intent target = Shadows.shadowOf(notification(103).contentIntent).getSavedIntent();
		assertEquals(ConferenceMyActivity.class.getName(), target.getComponent().getClassName());

		bob.send("{msgType:'event',msgCode:'e_meeting_invite_main',toUserId:'101',msgParams:[{inviteType:'realtime',validTime:'60',joinMode:'video'}]}");
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity consumes started intents one by one, so intents for other screens
		// are dropped until the answer screen appears.
		await(() -> {
			MessageServiceJobTest.tick(1);
			Intent i = Shadows.shadowOf(app).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(AnswerActivity.class.getName());
		});
	}

	/** The user has left the app: it is no longer the foreground process. */
	static void leaveApp() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[0]);
		// IMPORTANCE_CACHED ranks below foreground, so an importance check on this entry reports
		// the app as not in front.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Replaces the whole process list with this single entry.
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	static Notification notification(int id) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null until the notification is posted, so await keeps ticking.
		return await(() -> {
			MessageServiceJobTest.tick(1);
			return Shadows.shadowOf(nm).getNotification(id);
		});
	}
}

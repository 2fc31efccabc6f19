package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Helpers of the call tests: the app is one user; the other one is driven over HTTP against the stand-in. */
public abstract class InviteTestBase extends AppTestBase {

	/** Logs the app in as alice and returns the home screen. */
	protected MainMenuActivity home() throws Exception {
		return open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
	}

	/** Home → rapid convoke, once its list of the others is loaded and the video SDK is logged in. */
	protected RapidConvokeConferenceActivity rapid() throws Exception {
		RapidConvokeConferenceActivity rapid = open(RapidConvokeConferenceActivity.class,
				tap(view(home(), R.id.ziv_rapid_convoke), RapidConvokeConferenceActivity.class));
		ListView lv = (ListView) view(rapid, R.id.lv);
		awaitVideoLogin();
		await(() -> lv.getAdapter().getCount() == 3);
		return rapid;
	}

	/** Chooses the contact in that row of rapid convoke and presses video call. */
	protected static void callRow(RapidConvokeConferenceActivity rapid, int row) {
		((ListView) view(rapid, R.id.lv)).performItemClick(null, row, 0);
		view(rapid, R.id.btn_video_convoke).performClick();
	}

	/** Taps a home tile (they react to touches, not clicks) and returns the intent it started for cls. */
	protected Intent tap(View tile, final Class<?> cls) throws Exception {
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return awaitStarted(cls);
	}

	/** The next started activity of that class, skipping others (e.g. the update window), or null. */
	protected static Intent started(Class<?> cls) {
		Intent i;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		return null;
	}

	protected static Intent awaitStarted(final Class<?> cls) throws Exception {
		return await(() -> started(cls));
	}

	/** Waits for the video SDK stand-in to be logged in (calls need it). */
	protected static void awaitVideoLogin() throws Exception {
		await(() -> MyApplication.getInstance().vidyoInitSuccess());
	}

	/** Four ticks of the app's 1-second alarm: one message poll of MessageService. */
	protected static void poll() {
		for (int i = 0; i < 4; i++)
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.system.application.alarm"));
	}

	/** A call to the stand-in as another client would make it. */
	protected static JSONObject http(String action, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + "/" + action + "?" + q).openConnection();
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Another user signed in over HTTP: its id and session code. */
	protected static String[] signIn(String acct, String base64Pwd) throws Exception {
		JSONObject r = http("loginAgent.htm", "loginAcct", acct, "loginPwd", base64Pwd);
		return new String[] { r.getString("ucid"), r.getString("secode") };
	}

	protected static JSONObject send(String[] user, JSONObject msg) throws Exception {
		return http("msgsend.htm", "ucid", user[0], "secode", user[1], "dataList", "[" + msg.toJSONString() + "]");
	}

	/** An instant-call invitation from that user to alice (id 101), as InvitHelper sends it. */
	protected static void invite(String[] from, String inviteCode, String validTime) throws Exception {
		send(from, new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", "e_meeting_invite_main")
				.fluentPut("fromGroupType", "meeting").fluentPut("toUserId", "101").fluentPut("toGroupType", "meeting")
				.fluentPut("feedbackFlag", "1").fluentPut("msgParams", new Object[] { new JSONObject().fluentPut("inviteType", "realtime")
						.fluentPut("inviteCode", inviteCode).fluentPut("validTime", validTime).fluentPut("joinMode", "video")
						.fluentPut("videoId", "5102") }));
	}

	/** Waits for the next message with that code in the user's inbox. */
	protected static JSONObject receive(final String[] user, final String code) throws Exception {
		return await(() -> {
			JSONArray list = http("msgreceive.htm", "ucid", user[0], "secode", user[1]).getJSONArray("resultList");
			for (int i = 0; i < list.size(); i++)
				if (code.equals(list.getJSONObject(i).getString("msgCode")))
					return list.getJSONObject(i);
			return null;
		});
	}
}

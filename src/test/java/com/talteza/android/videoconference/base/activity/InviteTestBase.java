package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.util.Base64;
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

	/** Taps a home tile (they react to touches, not clicks). */
	protected static void tap(View tile) {
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps a home tile and returns the intent it started for cls. */
	protected Intent tap(View tile, final Class<?> cls) throws Exception {
		tap(tile);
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

	/** An instant-call invitation from that user to alice (id 101), as InvitHelper sends it. */
	protected static void invite(Peer from, String inviteCode, String validTime) throws Exception {
		from.send(new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", "e_meeting_invite_main")
				.fluentPut("fromGroupType", "meeting").fluentPut("toUserId", "101").fluentPut("toGroupType", "meeting")
				.fluentPut("feedbackFlag", "1").fluentPut("msgParams", new Object[] { new JSONObject().fluentPut("inviteType", "realtime")
						.fluentPut("inviteCode", inviteCode).fluentPut("validTime", validTime).fluentPut("joinMode", "video")
						.fluentPut("videoId", "5102") }));
	}

	/** A second signed-in user, driven over HTTP against the stand-in; first fetches what earlier tests left for it. */
	public static class Peer {
		public final String ucid, secode;

		public Peer(String acct, String pwd) throws Exception {
			JSONObject r = http("loginAgent.htm", "loginAcct", acct, "loginPwd", Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
			ucid = r.getString("ucid");
			secode = r.getString("secode");
			receive();
		}

		/** Sends a message (JSON text or a JSONObject). */
		public JSONObject send(Object msg) throws Exception {
			return call("msgsend.htm", "[" + msg + "]");
		}

		public JSONArray receive() throws Exception {
			return call("msgreceive.htm", "[]").getJSONArray("resultList");
		}

		/** Waits for the next message with that code in the inbox. */
		public JSONObject receive(final String code) throws Exception {
			return await(() -> {
				JSONArray list = receive();
				for (int i = 0; i < list.size(); i++)
					if (code.equals(list.getJSONObject(i).getString("msgCode")))
						return list.getJSONObject(i);
				return null;
			});
		}

		public JSONObject call(String action, String dataList) throws Exception {
			return http(action, "ucid", ucid, "secode", secode, "dataList", dataList);
		}
	}
}

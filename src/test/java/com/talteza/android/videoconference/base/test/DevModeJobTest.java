package com.talteza.android.videoconference.base.test;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AcctSafetyActivity;
import com.talteza.android.videoconference.base.activity.InCallTestBase;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.activity.UserInfoActivity;
import com.talteza.android.videoconference.base.view.LoginEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import talteza.android.library.global.AppSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Developer mode and its tools, each talking to a line server on 127.0.0.1. */
public class DevModeJobTest extends InCallTestBase {

	@Test
	public void passwordSwitchOpensToolsAndTcpTestTalksToLineServer() throws Exception {
		Intent homeIntent = login(startApp().get(), "alice", "alice123");
		MainMenuActivity home = open(MainMenuActivity.class, homeIntent);
		view(home, R.id.layout_user_info).performClick();
		UserInfoActivity info = open(UserInfoActivity.class, shadowOf(home).getNextStartedActivity());
		view(info, R.id.layout_update_pwd).performClick();
		AcctSafetyActivity safety = open(AcctSafetyActivity.class, shadowOf(info).getNextStartedActivity());
		((LoginEditText) view(safety, R.id.let_cur_pwd)).getInputView().setText("talteza_dev_mode");
		((LoginEditText) view(safety, R.id.let_new_pwd)).getInputView().setText("true");
		((LoginEditText) view(safety, R.id.let_new_pwd_again)).getInputView().setText("true");
		// The current-password field holds the mode key and both new-password fields hold "true",
		// which the confirm step reads as a switch.
		view(safety, R.id.btn_confirm).performClick();
		assertEquals("已开启开发者模式", ShadowToast.getTextOfLatestToast());
		// Both the in-memory mode and the stored preference flag must be set.
		assertTrue(MyApplication.getInstance().isDevMode() && AppSharedPreferences.getInstance().isFlagTrue("talteza_dev_mode"));

		// home: a long press on the user header shows the log window, another hides it
		ActivityController<MainMenuActivity> again = Robolectric.buildActivity(MainMenuActivity.class, homeIntent).setup();
		again.get().findViewById(R.id.layout_user_info).performLongClick();
		assertTrue(MyApplication.getInstance().logView.isShowing());
		again.get().findViewById(R.id.layout_user_info).performLongClick();
		assertFalse(MyApplication.getInstance().logView.isShowing());

		// the home-screen shortcut "TaltezaTest" opens the tools; the first one is the TCP test
		Intent shortcut = null;
		// Later matching shortcut broadcasts overwrite earlier ones, so the last one wins.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) && "TaltezaTest".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
				shortcut = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		TestMainActivity tools = open(TestMainActivity.class, shortcut);
		shadowOf((ListView) view(tools, R.id.lv)).performItemClick(0);
		final TCPTestActivity tcp = open(TCPTestActivity.class, shadowOf(tools).getNextStartedActivity());

		try (ServerSocket server = lineServer()) {
			((EditText) view(tcp, R.id.et_port)).setText("" + server.getLocalPort()); // the address field says 127.0.0.1
			view(tcp, R.id.btn_connect).performClick();
			// Blocks until the app connects. After 5 seconds the timeout set in lineServer throws
			// instead.
			Socket peer = server.accept();
			// UTF-8 on both sides, since the test text is not ASCII.
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
			await(() -> text(tcp, R.id.tv_state).startsWith("已连接到"));
			((EditText) view(tcp, R.id.et_content)).setText("你好");
			view(tcp, R.id.btn_send).performClick();
			// Each message is one line of the form kind;content.
			assertEquals("text;你好", in.readLine());
			// The trailing newline ends the line for the app's reader.
			peer.getOutputStream().write("text;收到\n".getBytes("UTF-8"));
			await(() -> text(tcp, R.id.tv_display).equals("你好\n收到\n"));

			view(tcp, R.id.btn_switch).performClick(); // the paint board: strokes go out, Clear asks the peer to clear
			assertEquals(View.VISIBLE, view(tcp, R.id.pbv).getVisibility());
			// Down then up at (10, 20) become the lines touch;0;10.0;20.0 and touch;1;10.0;20.0,
			// because 0 and 1 are the ACTION_DOWN and ACTION_UP values.
			touch(view(tcp, R.id.pbv), MotionEvent.ACTION_DOWN);
			touch(view(tcp, R.id.pbv), MotionEvent.ACTION_UP);
			view(tcp, R.id.btn_clear).performClick();
			assertEquals("touch;0;10.0;20.0", in.readLine());
			assertEquals("touch;1;10.0;20.0", in.readLine());
			assertEquals("command;clear", in.readLine());

			view(tcp, R.id.btn_disconnect).performClick();
			// Null means the peer closed the stream.
			assertNull(in.readLine());
			await(() -> text(tcp, R.id.tv_state).equals("连接断开"));
		}
	}

	@Test
	public void whiteboardInCallUsesTheLineServerFromSettings() throws Exception {
		try (ServerSocket server = lineServer()) {
			MyApplication.getInstance().openDevMode(); // what the switch above does
			AppSharedPreferences.getInstance().setValue("paintboard_ip", "127.0.0.1");
			AppSharedPreferences.getInstance().setValue("paintboard_port", "" + server.getLocalPort());
			RenderActivity render = join("白板", "");
			View board = view(render, R.id.tv_white_board);
			assertEquals(View.VISIBLE, board.getVisibility());
			board.performClick();
			Socket peer = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
			await(() -> ((TextView) floating(R.id.tv_conn_state)).getText().toString().startsWith("已连接到"));
			touch(floating(R.id.pbv), MotionEvent.ACTION_DOWN);
			touch(floating(R.id.pbv), MotionEvent.ACTION_UP);
			floating(R.id.btn_clear).performClick();
			assertEquals("touch;0;10.0;20.0", in.readLine());
			assertEquals("touch;1;10.0;20.0", in.readLine());
			assertEquals("command;clear", in.readLine());
			board.performClick(); // closing the board ends the connection
			assertNull(in.readLine());
		}
	}

	private static ServerSocket lineServer() throws Exception {
		// Port 0 picks a free port, the backlog is 1, and the socket is bound to loopback only.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The timeout applies to accept; accepted sockets take their own read timeout.
		server.setSoTimeout(5000);
		return server;
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Event and down times are equal and metaState is 0, at x 10 and y 20.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 20, 0));
	}

	private static String text(TCPTestActivity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}
}

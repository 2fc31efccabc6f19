/*
 * Logs in as alice with auto-login ticked and the second operator chosen, then logs out through
 * the settings hub's fifth group. The user info must be cleared locally, and a search posted with
 * the old session code must come back containing offline_expire. The login screen the app returns
 * to keeps the account and the checkbox, but must not log in on its own over several looper turns.
 * A fresh LoginActivity, as on the next start, does go on to the home menu. post() sends a raw
 * form with HttpURLConnection to the test server's host.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;
import com.talteza.android.videoconference.base.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogoutJobTest extends AppTestBase {

	@Test
	public void logoutEndsSessionAndSavedAccountComesBack() throws Exception {
		LoginActivity login = startApp().get();
		// Auto-login is ticked before logging in, so the flag is saved along with the account.
		login.findViewById(R.id.cb_auto_login).performClick();
		login.findViewById(R.id.layout_operator_chooose).performClick();
		ListView operators = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// Item 1 of the operator popup is clicked, and the label must then show that operator's
		// string.
		Shadows.shadowOf(operators).performItemClick(1);
		assertEquals(login.getString(R.string.tx_login_dialog_item_dx), ((TextView) login.findViewById(R.id.tv_net_type)).getText().toString());
		MainMenuActivity home = open(MainMenuActivity.class, login(login, "alice", "alice123"));
		// The session code is kept so the old session can be replayed after logout.
		String secode = MyApplication.getSessionCode();

		home.findViewById(R.id.iv_setting).performClick();
		SettingActivity settings = open(SettingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		ExpandableListView elv = (ExpandableListView) settings.findViewById(R.id.elv);
		// Child 0 of group 4 is clicked by position alone, with no view, so the row need not be
		// laid out.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
		assertNull(MyApplication.getUserInfo());
		assertTrue(settings.isFinishing());
		final Intent back = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// This is the form a client of the logged-out session would send: ucid 101 together with
		// the old secode.
		final String old = "ucid=101&secode=" + secode + "&bizType=meeting_today_my";
		// Nothing here waits for the logout request itself, so the old session is retried until
		// the server rejects it.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return post("search.htm", old).contains("offline_expire");
			}
		});

		// the login screen it returns to shows the saved account, and does not log in again by itself
		LoginActivity again = open(LoginActivity.class, back);
		assertEquals("alice", again.getLoginProxy().getUserName());
		assertEquals("alice123", again.getLoginProxy().getPassword());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_auto_login)).isChecked());
		// Ten rounds of host() and looper idling, with 20 ms sleeps for about 200 ms in all, give
		// any automatic login time to start and finish the screen.
		for (int i = 0; i < 10; i++) {
			host();
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertFalse(again.isFinishing());

		// the next start logs in by itself
		final LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = Shadows.shadowOf(next).getNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(MainMenuActivity.class.getName());
			}
		});
	}

	/** A form post to the stand-in, as another client would send it. */
	public static String post(String action, String form) throws Exception {
		// The URL is built from the host of the base class's server, with the action as its path.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + "/" + action).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST, with the form as its body.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter turns the whole stream into a single token; next() throws if the body
		// is empty.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}
}

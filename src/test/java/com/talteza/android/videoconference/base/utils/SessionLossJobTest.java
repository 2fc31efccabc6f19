/*
 * Drives session loss end to end against the test server after a normal login to the main menu.
 * First the server expires sessions, and the test waits until the stored user info reports a
 * successful login under a session code different from the first one, with the main menu still
 * open. Then a second login of the same account is posted, and the test waits for a started intent
 * aimed at LoginActivity. The menu must finish, the new login screen must show the hint for a
 * login elsewhere, and the stored user info must be null. The second step relies on the session
 * re-established in the first, so the order of the steps matters.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;
import com.talteza.android.videoconference.base.fragment.LogoutJobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionLossJobTest extends AppTestBase {

	@Test
	public void expiredSessionLogsInAgainAndLoginElsewhereReturnsToLogin() throws Exception {
		LoginActivity login = startApp().get();
		final MainMenuActivity home = open(MainMenuActivity.class, login(login, "alice", "alice123"));
		// Kept so the await can tell a fresh session from the old one, because the login-success
		// flag is already true before the sessions expire.
		final String first = MyApplication.getSessionCode();

		// offline_expire on the next message poll: AssistService logs in again in the background
		server.expireSessions();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.getUserInfo() != null && MyApplication.getUserInfo().isLoginSuccess()
						&& !first.equals(MyApplication.getSessionCode());
			}
		});
		assertFalse(home.isFinishing());

		// the same account logs in elsewhere: the next poll answers offline_other and the app returns to login
		LogoutJobTest.post("loginAgent.htm", "loginAcct=alice&loginPwd=" + Base64.encodeToString("alice123".getBytes(), Base64.NO_WRAP));
		Intent back = await(new Callable<Intent>() {
			public Intent call() {
				Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName()) ? i : null;
			}
		});
		assertTrue(home.isFinishing());
		LoginActivity again = open(LoginActivity.class, back);
		TextView hint = (TextView) again.findViewById(R.id.tv_hint);
		assertTrue(hint.isShown());
		assertEquals(again.getString(R.string.tx_login_other_place), hint.getText().toString());
		assertNull(MyApplication.getUserInfo());
	}
}

/*
 * Logs in as alice with the right password and checks that the login is recorded, the user's ucid
 * is 101 and the login screen finishes itself.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends AppTestBase {

	@Test
	public void goodPasswordOpensHome() throws Exception {
		LoginActivity login = startApp().get();
		Intent home = login(login, "alice", "alice123");
		assertTrue(MyApplication.getUserInfo().isLoginSuccess());
		assertEquals(101, MyApplication.getUserInfo().ucid);
		// The login screen finishes once home is started, so back does not return to it.
		assertTrue(login.isFinishing());
	}
}

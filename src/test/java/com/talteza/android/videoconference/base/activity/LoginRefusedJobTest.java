/*
 * Checks three refused logins: an empty user name and an empty password each mark their field with
 * an error, and a wrong password shows the server's message as a toast. In the last case no login
 * is recorded, no activity starts and the login screen stays open.
 */
package com.talteza.android.videoconference.base.activity;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoginRefusedJobTest extends AppTestBase {

	@Test
	public void emptyFieldsAreRefusedAndWrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = startApp().get();
		login.getLoginProxy().etUserName.setText("");
		login.getLoginProxy().etPassword.setText("alice123");
		login.findViewById(R.id.btn_login).performClick();
		// The empty field is flagged on the spot, before any request is sent.
		assertNotNull(login.getLoginProxy().etUserName.getError());
		login.getLoginProxy().etUserName.setText("alice");
		login.getLoginProxy().etPassword.setText("");
		login.findViewById(R.id.btn_login).performClick();
		assertNotNull(login.getLoginProxy().etPassword.getError());

		login.getLoginProxy().etPassword.setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The answer comes back asynchronously, so the test waits for the toast carrying the
		// server's text.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(MyApplication.getUserInfo().isLoginSuccess());
		// Null here means the refused login started nothing, not even home.
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}

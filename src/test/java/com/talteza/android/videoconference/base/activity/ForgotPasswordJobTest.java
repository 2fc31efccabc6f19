/*
 * Checks that "forgot password" opens the reset page in a browser, with the typed account in the
 * "cd" query parameter.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.net.Uri;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class ForgotPasswordJobTest extends AppTestBase {

	@Test
	public void forgotPasswordOpensResetPageWithAccount() throws Exception {
		LoginActivity login = startApp().get();
		login.getLoginProxy().etUserName.setText("alice");
		login.findViewById(R.id.tv_forget_pw).performClick();
		Intent browser = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri page = browser.getData();
		// Only the path is checked, so the host can come from any configuration.
		assertEquals("/pwsetapply.htm", page.getPath());
		assertEquals("alice", page.getQueryParameter("cd"));

		login.getLoginProxy().etUserName.setText("al ice&co");
		login.findViewById(R.id.tv_forget_pw).performClick();
		// getQueryParameter decodes the value, so getting back the same text, with its space and
		// "&", shows the account was encoded and not split.
		assertEquals("al ice&co", Shadows.shadowOf(login).getNextStartedActivity().getData().getQueryParameter("cd"));
	}
}

/*
 * Defines a minimal login screen on the BaseLoginActivity template. It names its layout and its
 * four form views, returns false from customProcess, and records each SDK login event as
 * "type:data". The test then checks three cases: that an empty server field gives an error on that
 * field, that a wrong password produces -1010 with 401, and that the right password produces -1000
 * and endpoint status 1.
 */
package com.talteza.android.framework.vidyo.login;

import android.view.View;
import android.widget.EditText;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A login screen built on the template without a login of its own: server, account, password → video SDK login. */
public class BaseLoginJobTest extends AppTestBase {

	public static class SdkLogin extends BaseLoginActivity {
		final List<String> events = new ArrayList<String>();

		public int setContentLayout() {
			return R.layout.activity_vidyo_test;
		}

		public LoginComponent setLoginComponent() {
			// Ids of the server field, account field, password field and login button, in the
			// order LoginComponent takes them.
			return new LoginComponent(R.id.et_portal, R.id.et_acct, R.id.et_pwd, R.id.btn_login);
		}

		public boolean customProcess() {
			return false;
		}

		public void onLoginAction(View loginButton) {
		}

		public void handleVidyoLoginEvent(int eventType, Object data) {
			// Joins the type and the data into one string, so a null data value shows up as
			// "null".
			events.add(eventType + ":" + data);
		}
	}

	@Test
	public void sdkLoginEventsReachTheTemplate() throws Exception {
		ActivityController<SdkLogin> controller = Robolectric.buildActivity(SdkLogin.class).setup();
		final SdkLogin screen = controller.get();
		LoginProxy proxy = screen.getLoginProxy();
		proxy.etUserName.setText("v101");
		proxy.etPassword.setText("vp-101-alice");
		proxy.btnLogin.performClick();
		// The server field was left empty, so clicking sets this error text on that field.
		assertEquals("服务器地址不能为空", ((EditText) proxy.etServerURL).getError().toString());

		proxy.etServerURL.setText(server.host());
		proxy.etPassword.setText("wrong");
		proxy.btnLogin.performClick();
		// The wrong password must reach the template as event -1010 with data 401.
		await(() -> screen.events.contains("-1010:401"));
		proxy.etPassword.setText("vp-101-alice");
		proxy.btnLogin.performClick();
		await(() -> screen.events.contains("-1000:null"));
		assertTrue(screen.getVidyoInterface().getEndpointStatus() == 1);
		controller.destroy(); // the screen stops listening to the SDK
	}
}

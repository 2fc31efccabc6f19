/*
 * Goes from the login screen's join button to the guest join form. The test checks what a valid
 * meeting number starts, and how empty fields and an unknown number are refused. joinForm is
 * static, so GuestCallJobTest also uses it to reach the same filled-in form.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GuestJoinJobTest extends InviteTestBase {

	/** From the login screen's "join conference" button to the filled-in join form. */
	static ConferenceJoinActivity joinForm(String number, String name, String pwd) throws Exception {
		// The login screen is built directly, with no startApp.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, R.id.join_conference).performClick();
		Intent form = awaitStarted(ConferenceJoinActivity.class);
		ConferenceJoinActivity join = Robolectric.buildActivity(ConferenceJoinActivity.class, form).setup().get();
		((EditText) view(join, R.id.et_conf_num)).setText(number);
		((EditText) view(join, R.id.et_name)).setText(name);
		((EditText) view(join, R.id.et_pwd)).setText(pwd);
		return join;
	}

	@Test
	public void guestJoinsMeetingByNumber() throws Exception {
		ConferenceJoinActivity join = joinForm("300302", "Gina", "8888");
		view(join, R.id.btn_video).performClick();
		Intent call = awaitStarted(GuestRenderActivity.class);
		assertEquals("Gina", call.getStringExtra("guestName"));
		// Meeting number 300302 opens meeting id 302, with its name and PIN from the server.
		assertEquals("302", call.getStringExtra("meetingID"));
		assertEquals("季度评审会", call.getStringExtra("meetingName"));
		// The meeting's video PIN is stored on the user info.
		assertEquals("3022", MyApplication.getUserInfo().videoPwd);
	}

	@Test
	public void emptyFieldsAndUnknownNumberAreRefused() throws Exception {
		ConferenceJoinActivity join = joinForm("", "Gina", "");
		view(join, R.id.btn_video).performClick();
		// An empty meeting number is reported as a field error before any server call.
		assertEquals("请输入会议编号", ((EditText) view(join, R.id.et_conf_num)).getError().toString());
		((EditText) view(join, R.id.et_conf_num)).setText("R40001");
		((EditText) view(join, R.id.et_name)).setText("");
		view(join, R.id.btn_video).performClick();
		// With a number filled in, the empty name gets its own error.
		assertEquals("请输入参会名称", ((EditText) view(join, R.id.et_name)).getError().toString());

		((EditText) view(join, R.id.et_conf_num)).setText("999999");
		((EditText) view(join, R.id.et_name)).setText("Gina");
		view(join, R.id.btn_video).performClick();
		// The callable gives null until a dialog is showing, then that dialog's message text.
		String shown = await(() -> {
			android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return pop != null && pop.isShowing() ? ((TextView) pop.getContentView().findViewById(R.id.tv_content)).getText().toString() : null;
		});
		assertEquals("会议不存在，请检查会议号", shown);
		// A failed join leaves no user info stored.
		assertNull(MyApplication.getUserInfo());
	}
}

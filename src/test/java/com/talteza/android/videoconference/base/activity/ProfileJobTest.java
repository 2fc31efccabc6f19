/*
 * Edits dave's phone numbers on the profile screen and waits for the saved value to appear. It
 * then changes his password on the account-safety screen. A mismatched confirmation and a wrong
 * current password each produce their own toast. A valid change opens a dialog that ignores back,
 * and its left button finishes all three screens and stores the new password in AppConfig. Logging
 * in again with the new password must bring back the edited numbers, and change() is reused at the
 * end to restore the old password.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.view.LoginEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Uses dave and gives his password back at the end: the stand-in server is shared by all tests. */
public class ProfileJobTest extends AppTestBase {

	@Test
	public void profileChangeIsKeptAndPasswordChangeForcesRelogin() throws Exception {
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "dave", "dave123"));
		view(home, R.id.layout_user_info).performClick();
		final UserInfoActivity info = open(UserInfoActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		assertEquals("赵大伟", text(info, R.id.tv_nickname));
		view(info, R.id.tv_search_btn).performClick(); // edit
		((EditText) view(info, R.id.et_cellphone)).setText("13900000104");
		((EditText) view(info, R.id.et_telephone)).setText("010-60000104");
		view(info, R.id.tv_search_btn).performClick(); // save
		// Saving is asynchronous, so the read-only field is polled until it shows the new number.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "13900000104".equals(text(info, R.id.tv_cellphone));
			}
		});

		view(info, R.id.layout_update_pwd).performClick();
		AcctSafetyActivity safety = open(AcctSafetyActivity.class, Shadows.shadowOf(info).getNextStartedActivity());
		// The first attempt differs only in its confirmation and the second only in its current
		// password, so each toast isolates one rule.
		assertEquals(safety.getString(R.string.tx_acct_safety_new_pwd_not_agree), change(safety, "dave123", "dave456", "dave457"));
		assertEquals(safety.getString(R.string.tx_acct_safety_update_pwd_failed), change(safety, "wrong1", "dave456", "dave456"));
		// The toast of the valid change is not checked; success is shown by the dialog below.
		change(safety, "dave123", "dave456", "dave456");
		PopupWindow done = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(done.isShowing());
		safety.onBackPressed(); // no way back after the change
		assertFalse(safety.isFinishing());
		done.getContentView().findViewById(R.id.btn_left).performClick(); // log in again
		assertTrue(home.isFinishing() && info.isFinishing() && safety.isFinishing());
		// AppConfig's stored account pair now holds the new password at index 1.
		assertEquals("dave456", AppConfig.getInstance().getAcctPwd()[1]);

		Intent relogin = Shadows.shadowOf(safety).getNextStartedActivity();
		// The default of true makes a missing extra fail, so the re-login screen must be asked not
		// to log in by itself.
		assertFalse(relogin.getBooleanExtra("isAutoLogin", true));
		login(open(LoginActivity.class, relogin), "dave", "dave456");
		// These values are read after the new login, so they reflect what was stored rather than
		// what the old screen held.
		assertEquals("13900000104", MyApplication.getUserDetailInfo().mobileNum);
		assertEquals("010-60000104", MyApplication.getUserDetailInfo().contactInfo);

		// An AcctSafetyActivity built from an empty intent is enough to fill and submit the form.
		change(open(AcctSafetyActivity.class, new Intent()), "dave456", "dave123", "dave123");
	}

	/** Fills the password form, confirms, and returns the last toast. */
	private static String change(AcctSafetyActivity safety, String old, String pwd, String again) throws Exception {
		((LoginEditText) view(safety, R.id.let_cur_pwd)).getInputView().setText(old);
		((LoginEditText) view(safety, R.id.let_new_pwd)).getInputView().setText(pwd);
		((LoginEditText) view(safety, R.id.let_new_pwd_again)).getInputView().setText(again);
		// Resetting the toast shadow first means the wait below sees only a toast raised by this
		// confirm click, not one left from an earlier call.
		ShadowToast.reset();
		view(safety, R.id.btn_confirm).performClick();
		// The callable reads the latest toast, which is null after the reset until the confirm
		// click produces a new one.
		return await(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	private static String text(UserInfoActivity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}
}

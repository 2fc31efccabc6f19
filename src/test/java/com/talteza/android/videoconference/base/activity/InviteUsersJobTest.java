/*
 * Follows settings to the invite-new-users screen and checks each share route: the share sheet,
 * mail and SMS all carry the full invitation text, and copy puts only the link on the clipboard.
 * The expected text is built from the same string resource the screen uses, filled with the
 * product name, the user's display name and the sign-up link on the test server.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class InviteUsersJobTest extends AppTestBase {

	@Test
	public void invitationLinkAndTextGoToShareSheetMailSmsAndClipboard() throws Exception {
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		view(home, R.id.iv_setting).performClick();
		SettingActivity setting = open(SettingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		ExpandableListView elv = (ExpandableListView) view(setting, R.id.elv);
		// performItemClick needs a flat list index, which counts group header rows as well, so the
		// packed position of group 0, child 3 is converted first rather than passing 3.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3));
		// getChildAt(flat) matches the row only while the list is not scrolled, which holds on a
		// freshly opened screen.
		elv.performItemClick(elv.getChildAt(flat), flat, 0);
		InvitNewUsersActivity invite = open(InvitNewUsersActivity.class, Shadows.shadowOf(setting).getNextStartedActivity());

		// The sign-up link points at the test server with the company code as cd.
		String link = "http://" + server.host() + "/personapply.htm?cd=taltezalab";
		String text = invite.getString(R.string.tx_invit_new_user_content, MyApplication.getProductName(), "王小丽", link);
		view(invite, R.id.tv_invit_more).performClick();
		// The share button starts a chooser that wraps the actual send intent, unpacked from
		// EXTRA_INTENT below.
		Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(invite.getString(R.string.tx_invit_new_user_title), send.getStringExtra(Intent.EXTRA_SUBJECT));

		view(invite, R.id.tv_invit_mail).performClick();
		assertEquals(text, Shadows.shadowOf(invite).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		view(invite, R.id.tv_invit_message).performClick();
		// The SMS route carries its text in the sms_body extra, not EXTRA_TEXT.
		assertEquals(text, Shadows.shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body"));
		view(invite, R.id.tv_invit_copy).performClick();
		assertEquals(link, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
	}
}

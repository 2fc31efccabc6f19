/*
 * Opens the settings screen from the home menu and checks what each child row of its expandable
 * list starts. The expected table follows the list's groups and children in order. click() turns a
 * group/child pair into a flat row, clicks it and returns the next activity started from settings.
 * The loop then picks its check by the kind of expected value. A last step blanks the management
 * URL and rebuilds the screen to count group 3's rows again.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.util.Base64;
import android.widget.ExpandableListView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AboutActivity;
import com.talteza.android.videoconference.base.activity.ChatLatelyActivity;
import com.talteza.android.videoconference.base.activity.ConferenceMyActivity;
import com.talteza.android.videoconference.base.activity.InvitNewUsersActivity;
import com.talteza.android.videoconference.base.activity.ListContactsActivity;
import com.talteza.android.videoconference.base.activity.MainMenuActivity;
import com.talteza.android.videoconference.base.activity.SettingActivity;
import com.talteza.android.videoconference.base.activity.SettingAudioVideoActivity;
import com.talteza.android.videoconference.base.activity.SettingNetWorkActivity;
import com.talteza.android.videoconference.base.activity.SettingOptionsActivity;
import com.talteza.android.videoconference.base.activity.UserInfoActivity;
import com.talteza.android.videoconference.base.activity.WebWindowActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import talteza.android.library.utils.PhoneUtil;

import static org.junit.Assert.assertEquals;

public class SettingJobTest extends AppTestBase {

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		view(home, R.id.iv_setting).performClick();
		SettingActivity setting = open(SettingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		String site = MyApplication.getCompanyUrl(), lang = "langType=" + PhoneUtil.getPhoneLanguage();
		// The session code is Base64-encoded with NO_WRAP, which adds no line terminator, so the
		// text can equal the intent's data string exactly.
		String feedback = site + "feedbackidx.htm?" + lang + "&cd="
				+ Base64.encodeToString(MyApplication.getSessionCode().getBytes(), Base64.NO_WRAP);
		// Rows are list groups and columns are their children. For example, entries[1][0] expects
		// the conference screen with name extra appointmentmeeting, and entries[3][4] is the
		// management-console row that is removed at the end.
		Object[][] entries = {
				{UserInfoActivity.class, ListContactsActivity.class, ChatLatelyActivity.class, InvitNewUsersActivity.class},
				{"appointmentmeeting", "meetinghistory", "meetingvedio"},
				{SettingOptionsActivity.class, SettingNetWorkActivity.class, SettingAudioVideoActivity.class},
				{site + "faqinfo.htm?" + lang, feedback, site + "pgtidx.htm?bd=user_agreement&" + lang, AboutActivity.class,
						MyApplication.getManageUrl() + "?" + lang}};
		for (int g = 0; g < entries.length; g++) {
			for (int c = 0; c < entries[g].length; c++) {
				Intent next = click(setting, g, c);
				Object want = entries[g][c];
				if (want instanceof Class) {
					assertEquals(((Class<?>) want).getName(), next.getComponent().getClassName());
				} else if (g == 1) {
					assertEquals(ConferenceMyActivity.class.getName(), next.getComponent().getClassName());
					assertEquals(want, next.getStringExtra("name"));
				} else if (want == feedback) {
					assertEquals(Intent.ACTION_VIEW, next.getAction()); // the browser
					assertEquals(feedback, next.getDataString());
				} else {
					assertEquals(WebWindowActivity.class.getName(), next.getComponent().getClassName());
					assertEquals(want, next.getStringExtra("url"));
				}
			}
		}

		// without a management console URL from the login, the entry is not there
		MyApplication.getUserInfo().manageUrl = "";
		// A new settings activity rebuilds its list from the changed user info, so group 3 drops
		// from five children to four.
		SettingActivity plain = open(SettingActivity.class, new Intent(home, SettingActivity.class));
		assertEquals(4, ((ExpandableListView) view(plain, R.id.elv)).getExpandableListAdapter().getChildrenCount(3));
	}

	private static Intent click(SettingActivity setting, int group, int child) {
		ExpandableListView elv = (ExpandableListView) view(setting, R.id.elv);
		// Converts the packed group/child position to a flat index that also counts group headers.
		// If every group is expanded, group 1 child 0 is flat row 6: header 0, its four children,
		// then header 1.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt indexes only laid-out rows, so the flat index is shifted by the first visible
		// position.
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		return Shadows.shadowOf(setting).getNextStartedActivity();
	}
}

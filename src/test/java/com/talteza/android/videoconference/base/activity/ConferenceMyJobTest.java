/*
 * Walks through three meeting lists that open from the home screen: recordings from the home tile,
 * reservations from "show more", and history from the second entry under settings. Each part
 * clicks a row and checks the intent that the click starts. Each screen is built from the intent
 * that the tap before it recorded. All three start from the same home activity, so they do not
 * depend on one another.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class ConferenceMyJobTest extends InviteTestBase {

	@Test
	public void recordingsReservationsAndHistory() throws Exception {
		MainMenuActivity home = home();

		// recordings (the home tile): a recording opens its play link in the browser
		ConferenceMyActivity records = open(ConferenceMyActivity.class, tap(view(home, R.id.ziv_my_conference), ConferenceMyActivity.class));
		MeetingSteps.row((ListView) view(records, R.id.lv), "录制人：王小丽");
		Intent play = MeetingSteps.click(records, (ListView) view(records, R.id.lv), "上周总结会");
		// A recording's row opens a VIEW intent, which goes to a browser, instead of starting one
		// of the app's own screens.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://" + server.host() + "/replay.htm?id=501", play.getDataString());

		// reservations ("show more" on home): 303 tomorrow, 302 in an hour opens its detail
		view(home, R.id.show_more).performClick();
		// "show more" starts its screen straight from the home activity, so the intent is read
		// from the home activity's shadow.
		ConferenceMoreActivity more = open(ConferenceMoreActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		ListView coming = (ListView) view(more, R.id.lv);
		MeetingSteps.row(coming, "产品发布筹备会");
		Intent detail = MeetingSteps.click(more, coming, "季度评审会");
		assertEquals(DetailConferenceActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the whole ConferenceInfo as a serializable extra under
		// "entity", and its dataId tells which meeting was clicked.
		assertEquals(302, ((ConferenceInfo) detail.getSerializableExtra("entity")).dataId);

		// history (settings, my conferences, second entry): the meeting of two days ago
		SettingActivity settings = open(SettingActivity.class, tap(view(home, R.id.ziv_more), SettingActivity.class));
		ExpandableListView elv = (ExpandableListView) view(settings, R.id.elv);
		// Packed position (group 1, child 1) is the second child of the second group. Flat
		// positions also count the group rows, so this one must be converted before it can be used
		// as a list position.
		int at = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		// performItemClick needs the row view, its flat position and its id. Building the row from
		// the adapter gives it a real view for that position.
		elv.performItemClick(elv.getAdapter().getView(at, null, elv), at, elv.getItemIdAtPosition(at));
		ConferenceMyActivity history = open(ConferenceMyActivity.class, Shadows.shadowOf(settings).getNextStartedActivity());
		MeetingSteps.row((ListView) view(history, R.id.lv), "主持人: 王小丽");
		detail = MeetingSteps.click(history, (ListView) view(history, R.id.lv), "上周总结会");
		// The same title as in the recordings list, but here the row leads to a detail with dataId
		// 304, not to a replay link.
		assertEquals(304, ((ConferenceInfo) detail.getSerializableExtra("entity")).dataId);
	}
}

/*
 * Opens the join-conference list from home and checks that today's list shows a known room and
 * that a meeting row opens its detail with dataId 301. Searching for a keyword then narrows the
 * results to one room, whose row opens DetailConferenceActivity with dataId 402.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class ListJoinConferenceJobTest extends InviteTestBase {

	@Test
	public void todaysConferencesAndSearchOpenDetail() throws Exception {
		MainMenuActivity home = home();
		ListJoinConferenceActivity join = open(ListJoinConferenceActivity.class, tap(view(home, R.id.ziv_join_conference), ListJoinConferenceActivity.class));
		ListView today = (ListView) view(join, R.id.lv);
		// Waiting for this room's row makes sure the list has loaded before the click below.
		MeetingSteps.row(today, "一号会议室");
		Intent detail = MeetingSteps.click(join, today, "项目周例会");
		assertEquals(301, ((ConferenceInfo) detail.getSerializableExtra("entity")).dataId);

		// search by keyword: only the matching room is listed, and it opens its detail
		view(join, R.id.tv_search_btn).performClick();
		SearchConferenceActivity search = open(SearchConferenceActivity.class, Shadows.shadowOf(join).getNextStartedActivity());
		((EditText) view(search, R.id.et)).setText("培训");
		ListView found = (ListView) view(search, R.id.lv);
		detail = MeetingSteps.click(search, found, "培训室");
		// The count is checked after click(), whose row lookup has already waited for the filtered
		// results.
		assertEquals(1, found.getCount());
		assertEquals(DetailConferenceActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(402, ((ConferenceInfo) detail.getSerializableExtra("entity")).dataId);
	}
}

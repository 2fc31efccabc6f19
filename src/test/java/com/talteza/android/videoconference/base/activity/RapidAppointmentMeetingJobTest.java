/*
 * Follows the quick-appointment path reached from the instant-call screen. The form refuses to
 * submit without a participant and accepts once a contact is picked. After the form finishes, its
 * result code is fed back to the instant-call screen, which must finish too. Reopening the home
 * menu then has to list the new meeting among today's meetings.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.ListView;

import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RapidAppointmentMeetingJobTest extends InviteTestBase {

	@Test
	public void quickMeetingFromInstantCallShowsToday() throws Exception {
		MainMenuActivity home = home();
		RapidConvokeConferenceActivity call = open(RapidConvokeConferenceActivity.class, tap(view(home, R.id.ziv_rapid_convoke), RapidConvokeConferenceActivity.class));
		view(call, R.id.tv_rapid_appointment).performClick();
		// The intent the instant-call screen started is kept, so the form's result can later be
		// delivered against that request.
		Intent asked = Shadows.shadowOf(call).getNextStartedActivity();
		RapidAppointmentMeetingActivity form = open(RapidAppointmentMeetingActivity.class, asked);

		// refused without a participant
		view(form, R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.tx_input_error_meeting_participant), ShadowToast.getTextOfLatestToast());

		view(form, R.id.layout_edit_particitants).performClick();
		MeetingSteps.pick(form, AppointmentMeetingChooseParticipantsActivity.class, "陈可", R.id.cb_video);
		view(form, R.id.btn_submit).performClick();
		await(() -> form.isFinishing());
		// The form's result code is passed back by hand, because this test drives each activity
		// separately.
		Shadows.shadowOf(call).receiveResult(asked, Shadows.shadowOf(form).getResultCode(), null);
		assertTrue(call.isFinishing());

		// the quick meeting is on the home screen's list of today's meetings
		home = open(MainMenuActivity.class, new Intent(home, MainMenuActivity.class));
		// Looking up the row is the check here; its return value is not used.
		MeetingSteps.row((ListView) view(home, R.id.lv), "王小丽预约的会议");
	}
}

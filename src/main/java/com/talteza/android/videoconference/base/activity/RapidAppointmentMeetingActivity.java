/*
 * Hosts RapidMeetingAppointmentFragment in the base fragment-structure screen, titled with
 * tx_rapid_meeting_appointment_title. process only sets finishByAnim, and refreshActivityData does
 * nothing.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.RapidMeetingAppointmentFragment;

public class RapidAppointmentMeetingActivity extends
		BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new RapidMeetingAppointmentFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	public void process() {
		finishByAnim = true;
	}

	@Override
	protected int setTitle() {
		return R.string.tx_rapid_meeting_appointment_title;
	}

}

/*
 * As moderator, starts a recording from the second item of the record popup, then pauses and
 * resumes it. Across these steps the button switches between the record_pause and record_n icons,
 * and the red dot shows or hides with them. It then leaves the call, rebuilds the call screen from
 * the same intent, and expects the record_pause icon again. Finally, with replayFlag cleared, the
 * record button only shows the not-purchased toast.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.View;
import android.widget.ListView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecordJobTest extends InCallTestBase {

	@Test
	public void moderatorRecordsPausesResumesAndStateIsKept() throws Exception {
		final RenderActivity render = join("录制", "");
		render.opRecord.performClick();
		shadowOf((ListView) popup(R.id.lv)).performItemClick(1);
		// Icon changes arrive asynchronously, so each state is awaited rather than read at once.
		await(() -> icon(render.opRecord) == R.drawable.ic_renderactivity_bottom_oprate_record_pause);
		assertEquals(View.VISIBLE, render.dotRecord.getVisibility());
		render.opRecord.performClick();
		await(() -> icon(render.opRecord) == R.drawable.ic_renderactivity_bottom_oprate_record_n);
		assertEquals(View.GONE, render.dotRecord.getVisibility());
		render.opRecord.performClick();
		await(() -> icon(render.opRecord) == R.drawable.ic_renderactivity_bottom_oprate_record_pause);

		// back in the call later: the recording is still on
		view(render, R.id.tv_hangup).performClick();
		// The right button of the hang-up popup is used here, whereas RenderJobTest uses the left
		// one to end the meeting for all.
		popup(R.id.btn_right).performClick();
		// The old controller is fully torn down before a new RenderActivity is built from its
		// intent, as when the user comes back to the call.
		call.pause().stop().destroy();
		call = Robolectric.buildActivity(RenderActivity.class, call.getIntent()).setup();
		final RenderActivity again = call.get();
		await(() -> icon(again.opRecord) == R.drawable.ic_renderactivity_bottom_oprate_record_pause);

		// a company without recording: the button only says so
		MyApplication.getUserDetailInfo().replayFlag = 0;
		// A replayFlag of 0 on the logged-in user's details is the case without recording, so the
		// tap must produce only the toast.
		again.opRecord.performClick();
		assertEquals(again.getString(R.string.tx_not_purchased), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Calls a typed phone number into a new conference. With the field empty, the call only raises a
 * toast and starts nothing. With a number, it starts the render screen as manager. The number must
 * appear as the meeting's last member, and the render screen must then start the conference.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CallThirdpartyJobTest extends InviteTestBase {

	@Test
	public void typedNumberIsCalledIntoANewConferenceThatIsJoined() throws Exception {
		view(rapid(), R.id.btn_number_convoke).performClick();
		CallThirdpartyActivity call = open(CallThirdpartyActivity.class, awaitStarted(CallThirdpartyActivity.class));
		view(call, R.id.btn).performClick();
		assertEquals("啥都没填怎么呼叫", ShadowToast.getTextOfLatestToast());
		assertNull(started(RenderActivity.class));

		((EditText) view(call, R.id.et)).setText("13900000000");
		view(call, R.id.btn).performClick();
		Intent render = awaitStarted(RenderActivity.class);
		assertTrue(call.isFinishing());
		JSONArray members = http("search.htm", "ucid", "101", "secode", MyApplication.getSessionCode(), "bizType", "meeting_member",
				"dataId", render.getStringExtra("meetingID")).getJSONArray("resultList");
		// The typed number is expected on the last row of the member list the server returns.
		assertEquals("13900000000", members.getJSONObject(members.size() - 1).getString("mobileNum"));
		assertTrue(render.getBooleanExtra("isManager", false));
		RenderActivity r = open(RenderActivity.class, render);
		await(() -> r.startConference);
	}
}

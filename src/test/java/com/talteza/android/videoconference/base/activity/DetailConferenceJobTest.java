package com.talteza.android.videoconference.base.activity;

import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.view.LoginEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailConferenceJobTest extends InCallTestBase {

	@Test
	public void joinSharePhoneMeeting() throws Exception {
		Intent home = login(startApp().get(), "alice", "alice123");
		DetailConferenceActivity detail = detail("项目周例会", open(MainMenuActivity.class, home));
		view(detail, R.id.tv_invit_more).performClick();
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("cd=300301"));
		view(detail, R.id.btn_video).performClick();
		Intent render = awaitStarted(RenderActivity.class);
		assertEquals("6301", render.getStringExtra("entityId"));
		assertEquals("3011", render.getStringExtra("PIN"));
		assertTrue(render.getBooleanExtra("isManager", false));

		// a phone meeting alice has called: its detail leads to the phone meeting screen
		http("dataproc.htm", "ucid", "" + MyApplication.getUserID(), "secode", MyApplication.getSessionCode(), "dataList",
				"[{\"dataModel\":\"meeting_voice_call\",\"opType\":\"create\",\"dataItemList\":[{\"dataId\":\"102\"}]}]");
		view(detail("王小丽的电话会议", open(MainMenuActivity.class, home)), R.id.btn_video).performClick();
		assertEquals("4000000000", awaitStarted(ConferencePhoneActivity.class).getStringExtra("callJoinPhone"));
	}

	@Test
	public void roomPasswordIsChecked() throws Exception {
		ListJoinConferenceActivity list = open(ListJoinConferenceActivity.class,
				tap(view(home(), R.id.ziv_join_conference), ListJoinConferenceActivity.class));
		DetailConferenceActivity detail = detail("培训室", list);
		LoginEditText pwd = (LoginEditText) view(detail, R.id.let_pwd);
		pwd.getInputView().setText("1234");
		view(detail, R.id.btn_video).performClick();
		await(() -> "Wrong meeting password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(RenderActivity.class));
		pwd.getInputView().setText("6666");
		view(detail, R.id.btn_video).performClick();
		assertEquals("4022", awaitStarted(RenderActivity.class).getStringExtra("PIN"));
	}
}

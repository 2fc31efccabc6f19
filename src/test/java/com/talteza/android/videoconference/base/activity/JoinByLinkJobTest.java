package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JoinByLinkJobTest extends InviteTestBase {

	private void follow(String link) {
		open(LoadingMeetingInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	@Test
	public void meetingLinkOpensFilledJoinFormOrCannotFind() throws Exception {
		// With the configured server pointing elsewhere, the first link only works if the app
		// takes the server from the link.
		MyApplication.serverInfo().setServerURL("elsewhere.invalid/"); // the link alone names the server
		follow("talteza://" + server.host() + "/join.htm?type=meeting&cd=300301");
		ConferenceJoinActivity join = open(ConferenceJoinActivity.class, awaitStarted(ConferenceJoinActivity.class));
		assertEquals("300301", ((EditText) view(join, R.id.et_conf_num)).getText().toString());
		((EditText) view(join, R.id.et_name)).setText("Gina");
		view(join, R.id.btn_video).performClick();
		// The link's cd of 300301 leads to a guest call with meetingID 301.
		assertEquals("301", awaitStarted(GuestRenderActivity.class).getStringExtra("meetingID"));

		follow("talteza://" + server.host() + "/join.htm?type=meeting&cd=999999");
		awaitStarted(ConferenceCannotFindActivity.class);

		// a link to a server the app doesn't know is refused, and the app's server stays
		follow("talteza://other.invalid:8080/join.htm?type=meeting&cd=300301");
		// After the refused link the server is still the test server set by the first link, with
		// its trailing slash.
		assertEquals(server.host() + "/", MyApplication.serverInfo().getServerURL());
	}
}

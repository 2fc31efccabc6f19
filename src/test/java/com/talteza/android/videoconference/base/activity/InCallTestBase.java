package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.shadows.ShadowVidyoCoreInterface;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the in-call tests: alice books a meeting of her own (so tests leave the seed meetings as they
 * are), finds it on the home list and joins it.
 */
public abstract class InCallTestBase extends InviteTestBase {

	protected int meetingId;
	protected ActivityController<RenderActivity> call;

	protected static ShadowVidyoCoreInterface sdk() {
		return Shadow.extract(VidyoCoreInterface.getInstance());
	}

	/** Opens the detail screen of the list's row with that name, once the SDK stand-in is logged in. */
	protected DetailConferenceActivity detail(final String name, Activity list) throws Exception {
		final ListView lv = (ListView) view(list, R.id.lv);
		int row = await(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (name.equals(((ConferenceInfo) lv.getAdapter().getItem(i)).dataName))
					return i;
			return null;
		});
		shadowOf(lv).performItemClick(row);
		DetailConferenceActivity detail = open(DetailConferenceActivity.class, awaitStarted(DetailConferenceActivity.class));
		awaitVideoLogin();
		return detail;
	}

	/**
	 * Logs alice in, books a meeting starting now (she moderates it; more booking fields in JSON, e.g.
	 * ,"moderatorIds":"101,102"), joins it and waits for the conference.
	 */
	protected RenderActivity join(String name, String moreFields) throws Exception {
		Intent home = login(startApp().get(), "alice", "alice123");
		meetingId = http("dataproc.htm", "ucid", "" + MyApplication.getUserID(), "secode", MyApplication.getSessionCode(), "dataList",
				"[{\"dataModel\":\"meeting_appointment\",\"opType\":\"create\",\"dataName\":\"" + name + "\"" + moreFields + "}]")
				.getJSONObject("returnMsg").getIntValue("resultCode");
		view(detail(name, open(MainMenuActivity.class, home)), R.id.btn_video).performClick();
		call = Robolectric.buildActivity(RenderActivity.class, awaitStarted(RenderActivity.class)).setup();
		final RenderActivity render = call.get();
		await(() -> render.startConference);
		return render;
	}

	/** Another user's event to this meeting (to one user if toUserId is not null), as that user's app sends it. */
	protected JSONObject toMeeting(Peer user, String code, String toUserId) throws Exception {
		return user.send(new JSONObject().fluentPut("msgType", "event").fluentPut("msgCode", code).fluentPut("fromGroupType", "meeting")
				.fluentPut("fromGroupId", "" + meetingId).fluentPut("toGroupType", "meeting").fluentPut("toGroupId", "" + meetingId)
				.fluentPut("toUserId", toUserId));
	}

	/** A view of the pop-up shown last (the app's dialogs are pop-up windows). */
	protected static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The drawable resource a view's background was made from (0 for none). */
	protected static int icon(View v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A view of the window shown last that has one (the in-call windows go straight to the window manager). */
	protected static View floating(int id) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (int i = views.size() - 1; i >= 0; i--)
			if (views.get(i).findViewById(id) != null)
				return views.get(i).findViewById(id);
		return null;
	}
}

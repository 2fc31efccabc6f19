/*
 * Exercises the today-meeting list widget through Robolectric's widget shadow. Before login, a
 * refresh broadcast must set the title to the please-login text. After login, the test waits for
 * the title to switch to the today-meetings text. It then builds the list service's row factory
 * for the same widget id and checks the first row's name. Finally it rebuilds a launcher tap by
 * filling that row's fill-in intent into the list's PendingIntent template, and the result must
 * open the conference detail with name and number.
 */
package com.talteza.android.videoconference.base.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.activity.InviteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TodayMeetingWidgetJobTest extends InviteTestBase {

	@Test
	public void widgetListsTodaysMeetingsAndRowOpensDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(TodayMeetingListWidget.class, R.layout.layout_widget_today_meeting);
		// Captured once, before any refresh; later the row's fill-in intent is merged into this
		// template's saved intent to imitate a tap.
		PendingIntent template = (PendingIntent) widgets.getViewFor(id).findViewById(R.id.lv).getTag();

		app.sendBroadcast(new Intent(TodayMeetingListWidget.ACTION_LIST_REFRESH));
		// The broadcast is handled on the main looper, so the title changes only after the looper
		// is idled.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.tx_please_login), title(widgets, id));
		login(startApp().get(), "alice", "alice123");
		// the message service's first poll after login asks the widget to refresh
		String today = app.getString(R.string.tx_mainmenu_today_conference);
		await(() -> today.equals(title(widgets, id)));

		RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(TodayMeetingListService.class).create().get()
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Under the RemoteViewsFactory contract the data is loaded in onDataSetChanged, so it is
		// called before row 0 is read.
		rows.onDataSetChanged();
		RemoteViews row = rows.getViewAt(0);
		assertEquals("项目周例会", ((TextView) row.apply(app, null).findViewById(R.id.name)).getText().toString());

		// a tap on the row: the launcher fills the row's intent into the list's template and starts it
		Intent open = shadowOf(template).getSavedIntent();
		open.fillIn(fillInIntent(row), 0);
		DetailConferenceActivity detail = open(DetailConferenceActivity.class, open);
		assertEquals("项目周例会 (300301)", ((TextView) view(detail, R.id.tv_conference_name)).getText().toString());
	}

	private static String title(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_title)).getText().toString();
	}

	/** What setOnClickFillInIntent stored in the row (read the way the launcher's host gets it). */
	private static Intent fillInIntent(RemoteViews row) {
		// Walks the row's action list by reflection and returns the fill intent held by the first
		// SetOnClickResponse action; null means the row set no click intent.
		for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions"))
			if (action.getClass().getSimpleName().equals("SetOnClickResponse"))
				return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
		return null;
	}
}

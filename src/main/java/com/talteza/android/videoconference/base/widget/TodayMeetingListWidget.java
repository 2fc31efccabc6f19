/*
 * Drives the home-screen widget that shows today's meetings. onUpdate attaches each widget
 * instance's list to TodayMeetingListService and sets a click template that opens the meeting
 * detail screen. refreshList later rewrites only the title according to the login state and asks
 * the service's factory to reload its rows. onReceive handles the custom refresh, item-click and
 * timer actions, then passes every broadcast to the base class, which dispatches the standard
 * widget callbacks. RefreshTask broadcasts the refresh action and marks itself running for about
 * ten seconds through the handler and the timeout runnable.
 */
package com.talteza.android.videoconference.base.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.LogUtil;

public class TodayMeetingListWidget extends AppWidgetProvider {

    /**
     * Unlike the other action names this one is an instance field; onReceive still compares it by
     * value.
     */
    public final String ACTION_LIST_ITEM_CLICK = "action.listitemclick";
    public static final String ACTION_LIST_REFRESH = "action.listrefresh";
    public static final String EXTRA_LIST_ITEM_POSITION = "extra_list_item_position";
    public static final String ACTION_LIST_START_REFRESH_TIMER = "action.liststartrefreshtimer";

    Timer timer;
    TimerTask timerTask;
    /**
     * Static so the flag outlives a single provider object, since the system may create a new
     * receiver instance for each broadcast.
     */
    static boolean taskRunning = false;
    /**
     * Seconds; RefreshTask turns it into a delay of 10 * 1000 + 5 = 10005 ms before timeout clears
     * taskRunning.
     */
    int offset = 10;

    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            taskRunning = false;
        }
    };

    /**
     * Built without a looper argument, the handler posts to the looper of the thread that
     * constructs the provider.
     */
    Handler handler = new Handler() {
    };

    @Override
    public void onEnabled(Context ctx) {
        super.onEnabled(ctx);

        LogUtil.d("TodayMeetingListWidget onEnabled");
    }

    @Override
    public void onDisabled(Context ctx) {
        super.onDisabled(ctx);

        LogUtil.d("TodayMeetingListWidget onDisabled");

        stopRefreshTimer();
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(ctx, appWidgetManager, appWidgetIds);

        LogUtil.d("TodayMeetingListWidget onUpdate");

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            final int appWidgetId = appWidgetIds[i];

            RemoteViews rv = new RemoteViews(ctx.getPackageName(),
                    R.layout.layout_widget_today_meeting);
            Intent intent = new Intent(ctx, TodayMeetingListService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so putting the full intent URI, widget id included,
            // into the data makes each widget's intent distinct, and the system binds a separate
            // factory for each widget.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setRemoteAdapter(R.id.lv, intent);
            // Set the empty view to be displayed if the collection is empty.
            // It must be a sibling view of the collection view.
            rv.setEmptyView(R.id.lv, R.id.tv_empty_view);

            // Here we setup the a pending intent template. Individuals items
            // of a collection cannot setup their own pending intents, instead,
            // the collection as a whole can setup a pending intent template,
            // and the individual items can set a fillInIntent to create unique
            // before on an item to item basis.
            Intent detailIntent = new Intent(ctx, DetailConferenceActivity.class);
            // The detail intent reuses the service intent's URI as its data, so each widget gets
            // its own template pending intent that is not merged with another widget's.
            detailIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setPendingIntentTemplate(R.id.lv,
                    IntentUtil.getCanBackApplicationPendingIntent(ctx, detailIntent));

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, rv);
            // Makes the bound factory run onDataSetChanged, so a newly placed widget loads its
            // meetings right away.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv);

        }

        startRefreshTimer(ctx);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        if (ACTION_LIST_REFRESH.equals(intent.getAction())) {
            refreshList(ctx, intent);
        } else if (ACTION_LIST_ITEM_CLICK.equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            // Without extras there is no meeting to open, so nothing is started.
            if (extras == null) {
                return;
            }
            final int viewIndex = extras.getInt(EXTRA_LIST_ITEM_POSITION);
            LogUtil.d("position->" + viewIndex);

            // The meeting arrives serialized under "entity", the same key the service's fill-in
            // intent uses.
            ConferenceInfo conferenceInfo = (ConferenceInfo) extras.getSerializable("entity");

            Intent i = new Intent(ctx, DetailConferenceActivity.class);
            // A receiver's context has no task of its own, so NEW_TASK is needed to start an
            // activity from it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("entityId", conferenceInfo.videoId);
            i.putExtra("entity", conferenceInfo);
            ctx.startActivity(i);
        } else if (ACTION_LIST_START_REFRESH_TIMER.equals(intent.getAction())) {
            startRefreshTimer(ctx);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // if screen is on ,start timer
            startRefreshTimer(ctx);
        }

        // Called after the custom handling so that standard widget broadcasts still reach
        // onUpdate, onDeleted, onEnabled and onDisabled.
        super.onReceive(ctx, intent);
    }

    public void refreshList(Context ctx, Intent intent) {
        LogUtil.d("TodayMeetingListWidget perform");
        // Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(ctx, TodayMeetingListWidget.class));

        // This RemoteViews holds only the title change; the partial update below keeps the adapter
        // and click template set in onUpdate.
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.layout_widget_today_meeting);

        // -1 is the same not-logged-in value that the factory checks before emptying its list.
        if (MyApplication.getUserID() == -1) {
            rv.setTextViewText(R.id.tv_title, ctx.getString(R.string.tx_please_login));
        } else {
            rv.setTextViewText(R.id.tv_title, ctx.getString(R.string.tx_mainmenu_today_conference));
        }
        // Update the widgets via the service
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], rv);
            // Triggers each factory's onDataSetChanged, which fetches the list again.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.lv);
        }
    }

    @Override
    public IBinder peekService(Context ctx, Intent intent) {
        LogUtil.d("TodayMeetingListWidget peekService");
        return super.peekService(ctx, intent);
    }

    @Override
    public void onDeleted(Context ctx, int[] appWidgetIds) {
        super.onDeleted(ctx, appWidgetIds);

        LogUtil.d("TodayMeetingListWidget onDeleted");
    }

    public void startRefreshTimer(Context ctx) {
    }

    public void stopRefreshTimer() {
    }

    public class RefreshTask extends TimerTask {

        private Context ctx;

        public RefreshTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            // Cancels the reset still pending from the previous run, so the running window
            // restarts from now.
            handler.removeCallbacks(timeout);

            taskRunning = true;
            Intent intent = new Intent(ACTION_LIST_REFRESH);
            ctx.sendBroadcast(intent);
            // With offset 10 the flag stays true for 10005 ms, unless another run restarts the
            // window first.
            handler.postDelayed(timeout, offset * 1000 + 5);
        }
    }
}

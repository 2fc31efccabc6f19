/*
 * Feeds the rows of a home-screen collection widget that lists the logged-in user's meetings for
 * today. The system binds the service with the intent built by the widget provider, and
 * onGetViewFactory hands back a factory that keeps that widget's id. When the provider notifies a
 * data change, onDataSetChanged fetches the list over HTTP, waiting for the reply, and stores it
 * in the shared datas list. getCount and getViewAt then read that list to build one row per
 * meeting, and each row carries a fill-in intent holding the meeting for the provider's click
 * template.
 */
package com.talteza.android.videoconference.base.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;

public class TodayMeetingListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodayMeetingListFactory(getApplicationContext(), intent);
    }

    public class TodayMeetingListFactory implements RemoteViewsFactory {
        public int mAppWidgetId;

        public Context ctx;

        /**
         * Written by onDataSetChanged, which replaces its contents, and read by getCount and
         * getViewAt; onDestroy empties it.
         */
        public List<ConferenceInfo> datas = new ArrayList<ConferenceInfo>();

        public TodayMeetingListFactory(Context ctx, Intent intent) {
            this.ctx = ctx;
            // Falls back to INVALID_APPWIDGET_ID when the binding intent carries no widget id
            // extra.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            LogUtil.d("TodayMeetingListWidget TodayMeetingListService  TodayMeetingListFactory onCreate");
        }

        @Override
        public void onDataSetChanged() {
            LogUtil.d("TodayMeetingListWidget TodayMeetingListService  TodayMeetingListFactory onDataSetChanged");
            // A user id of -1 means nobody is logged in; the previous rows are cleared before
            // returning.
            if (MyApplication.getUserID() == -1) {
                datas.clear();
                return;
            }

            ServerInfo serverInfo = MyApplication.serverInfo();

            PostParam param = new PostParam(serverInfo.serverHttpURL,
                    "search.htm");
            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "meeting_today_my");
            // The call blocks until the server answers; onDataSetChanged is the factory callback
            // where the framework allows long-running work, and the widget keeps showing the
            // earlier rows meanwhile.
            String infoStr = HttpRequestUtil.sendRequestSync(param);

            // A null or empty response returns without touching datas, so a failed request leaves
            // the last list on screen.
            if (TextUtils.isEmpty(infoStr)) {
                return;
            }

            List<ConferenceInfo> data = JsonUtil.getList(infoStr, "resultList",
                    ConferenceInfo.class);

            // no meetings: show an empty list
            if (data == null || data.isEmpty()) {
                datas.clear();
            }

            // A non-empty result replaces the old rows completely; with 3 stored meetings and 2
            // fetched, the widget shows 2 rows.
            if (data != null && !data.isEmpty()) {
                datas.clear();
                datas.addAll(data);
            }
        }

        @Override
        public void onDestroy() {
            LogUtil.d("TodayMeetingListWidget TodayMeetingListService  TodayMeetingListFactory onDestroy");
            datas.clear();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.item_main_menu_activity_conference);

            // The host only asks for positions from 0 to getCount() - 1 of the current datas.
            ConferenceInfo data = datas.get(position);

            // Concatenating with "" makes a null name show as the text "null" instead of throwing.
            views.setTextViewText(R.id.name, "" + data.dataName);

            views.setTextViewText(R.id.time,
                    DateUtil.transDate(data.startTime, "HH:mm"));

            Bundle extras = new Bundle();
            // These extras are merged into the template pending intent set by the widget provider,
            // so the tapped row's meeting and its videoId reach the started screen.
            extras.putInt(TodayMeetingListWidget.EXTRA_LIST_ITEM_POSITION, position);
            extras.putString("entityId", data.videoId);
            extras.putSerializable("entity", data);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            views.setOnClickFillInIntent(R.id.layout_root, fillInIntent);

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions and hasStableIds is false, so the host cannot follow a
            // meeting across refreshes that reorder the list.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}

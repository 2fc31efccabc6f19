/*
 * Wraps the system calendar content provider: a lazily created singleton offers queries over
 * calendar rows, creation and bulk deletion of calendars, and event insertion with a reminder.
 * Provider URIs are picked once at class load from the API level. Account lookups all go through
 * queryCalendarAccount, which rereads the provider on each call, so accountExist and the lookup by
 * name each cost a full query. Event insertion is two ordered writes: the event row first, then a
 * reminder row keyed by the id the first insert returns.
 */
package talteza.android.library.function.sys.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import talteza.android.library.utils.LogUtil;

/**
 * 提供与系统日历交互的接口
 */
public class CalendarHelper {

	private static CalendarHelper mCalendarHelper;

	private CalendarHelper() {
	}

	/**
	 * The null check and the creation both sit inside the class lock, so two threads calling at
	 * once still end up with a single instance.
	 */
	public static CalendarHelper getInstance() {
		synchronized (CalendarHelper.class) {
			if (mCalendarHelper == null)
				mCalendarHelper = new CalendarHelper();
		}
		return mCalendarHelper;
	}

	/**
	 * These stay empty until the static block below runs, which happens before any method of the
	 * class can use them.
	 */
	public static String calendarEventURL = "";
	public static String calendarRemiderURL = "";
	public static String calendarURL = "";

	static {
		// API level 8 and above use the com.android.calendar authority; older levels fall back to
		// the bare calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calendarURL = "content://com.android.calendar/calendars";
			calendarEventURL = "content://com.android.calendar/events";
			calendarRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calendarURL = "content://calendar/calendars";
			calendarEventURL = "content://calendar/events";
			calendarRemiderURL = "content://calendar/reminders";
		}
	}

	/**
	 * 往系统日历中插入一条测试事件
	 * 
	 */
	public static void testInsert(Context ctx, String calendarId) {
		CalendarHelper opt = getInstance();
		CalendarEvent item = new CalendarEvent();
		item.calendarId = calendarId;
		item.title = "测试日历标题";
		item.description = "测试日历描述";
		item.start = System.currentTimeMillis();
		// 1 * 60 * 1000 * 2 = 120000 ms, so the test event lasts two minutes, with a reminder one
		// minute before it starts.
		item.end = item.start + (1 * 60 * 1000 * 2);
		item.remindBeforeStart = 1;
		item.hasAlarm = true;
		opt.insertEvent(ctx, item);
	}

	/**
	 * 查询出所有的系统日历帐户信息
	 * 
	 */
	public List<CalendarAccount> queryCalendarAccount(Context ctx) {
		// Stays null, not an empty list, when the cursor is null or has no rows, so every caller
		// must check for null.
		List<CalendarAccount> eventList = null;
		Cursor mCursor = ctx.getContentResolver().query(Uri.parse(calendarURL), null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			eventList = new ArrayList<CalendarAccount>();
			while (!mCursor.isAfterLast()) {
				CalendarAccount ca = new CalendarAccount();
				// Only id, name and accountName are copied; the other CalendarAccount fields
				// remain null or 0 on every returned item.
				ca.id = mCursor.getString(mCursor.getColumnIndex(Calendars._ID));
				ca.name = mCursor.getString(mCursor.getColumnIndex(Calendars.NAME));
				ca.accountName = mCursor.getString(mCursor.getColumnIndex("ACCOUNT_NAME"));

				eventList.add(ca);
				mCursor.moveToNext();
			}
		}
		// Closed whether or not any rows were read, so the cursor is released on the empty path
		// too.
		if (mCursor != null)
			mCursor.close();
		LogUtil.d("系统日历账户 size->" + (eventList == null ? "0" : eventList.size()) + "\ndetail->" + eventList);
		return eventList;
	}

	public int getCalendarAccountCount(Context ctx) {
		List<CalendarAccount> eventList = queryCalendarAccount(ctx);
		return (eventList == null ? 0 : eventList.size());
	}

	/**
	 * 按账户名查询日历帐户
	 * 
	 */
	public CalendarAccount queryCalendarAccount(Context ctx, String accountName) {
		List<CalendarAccount> eventList = queryCalendarAccount(ctx);
		if (eventList != null && !eventList.isEmpty()) {
			for (int i = 0; i < eventList.size(); i++) {
				CalendarAccount ca = eventList.get(i);
				// accountName must be non-null, since equals is called on it; the first match in
				// provider order wins.
				if (accountName.equals(ca.accountName))
					return ca;
			}
		}
		return null;
	}

	public boolean accountExist(Context ctx, String accountName) {
		boolean flag = false;
		List<CalendarAccount> eventList = queryCalendarAccount(ctx);
		if (eventList != null && !eventList.isEmpty()) {
			for (int i = 0; i < eventList.size(); i++) {
				CalendarAccount ca = eventList.get(i);
				if (accountName.equals(ca.accountName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 创建一条日历账号信息
	 * 
	 */
	public void createCalendarAccount(Context context, CalendarAccount calendarAccount) {
		// Matching is by accountName alone, so a second calendar under an existing account name is
		// silently not created.
		if (accountExist(context, calendarAccount.accountName)) {
			return;
		}

		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, calendarAccount.name);
		value.put(Calendars.ACCOUNT_NAME, calendarAccount.accountName);
		value.put(Calendars.ACCOUNT_TYPE, calendarAccount.accountType);
		value.put(Calendars.CALENDAR_DISPLAY_NAME, calendarAccount.calendarDisplayName);
		value.put(Calendars.VISIBLE, 1);
		value.put(Calendars.CALENDAR_COLOR, calendarAccount.calendarColor);
		// Root access level plus visible and sync flags set to 1 make the new calendar shown and
		// writable by its owner.
		value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_ROOT);
		value.put(Calendars.SYNC_EVENTS, 1);
		value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(Calendars.OWNER_ACCOUNT, calendarAccount.ownerAccount);
		value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Calendars.CONTENT_URI;
		Uri.Builder builder = calendarUri.buildUpon();
		// The provider accepts sync-adapter writes to Calendars only when the caller flag and the
		// account name and type all appear as query parameters.
		builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");
		builder.appendQueryParameter(Calendars.ACCOUNT_NAME, calendarAccount.accountName);
		builder.appendQueryParameter(Calendars.ACCOUNT_TYPE, calendarAccount.accountType);
		calendarUri = builder.build();

		context.getContentResolver().insert(calendarUri, value);

		LogUtil.d("创建日历系统账户->" + calendarAccount.toString());
	}

	/**
	 * 删除所有的系统日历帐户信息
	 * 
	 */
	public void deleteAllCalendarAccount(Context ctx) {
		// The selection matches every row whose _id is not -1; the returned row count is only
		// logged.
		int rows = ctx.getContentResolver().delete(Uri.parse(calendarURL), "_id!=-1", null);
		LogUtil.d("删除日历系统账户->" + rows + "个");
	}

	public void insertEvent(Context ctx, CalendarEvent event) {
		insertEvent(ctx, event, event.calendarId);
	}

	/**
	 * <b>function:</b> 向想要的日历账户中插入一条日历通知
	 * 
	 * @param calIdWhichNeedInsert 要想插入的日历账户id
	 * @param event 日历通知内容
	 */
	public void insertEvent(final Context ctx, CalendarEvent event, String calIdWhichNeedInsert) {
		// A null event or empty calendar id returns before any provider write, so no event or
		// reminder row is created.
		if (event == null || TextUtils.isEmpty(calIdWhichNeedInsert))
			return;

		ContentValues eventValues = new ContentValues();
		eventValues.put(Events.TITLE, event.title);
		eventValues.put(Events.DESCRIPTION, event.description);
		eventValues.put(Events.CALENDAR_ID, calIdWhichNeedInsert);
		eventValues.put(Events.DTSTART, event.start); // 事件发生的开始时间ms
		eventValues.put(Events.DTEND, event.end); // 事件发生的结束时间
		if (event.hasAlarm) {
			eventValues.put(Events.HAS_ALARM, 1);
		}
		// EVENT_TIMEZONE is set only on API 11 and above, using the device's default zone ID.
		if (Build.VERSION.SDK_INT >= 11) {
			eventValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		}

		Uri eventUri = ctx.getContentResolver().insert(Uri.parse(calendarEventURL), eventValues);

		// The inserted row's URI ends in its numeric id, which the reminder row needs as EVENT_ID.
		long eventId = Long.parseLong(eventUri.getLastPathSegment());

		// 为插入的事件添加提醒
		ContentValues reminderValues = new ContentValues();
		reminderValues.put(Reminders.EVENT_ID, eventId);
		// With remindBeforeStart at 0 a reminder row is still inserted, holding only the event id.
		if (event.remindBeforeStart != 0)
			reminderValues.put(Reminders.MINUTES, event.remindBeforeStart);
		ctx.getContentResolver().insert(Uri.parse(calendarRemiderURL), reminderValues);

		LogUtil.d("向系统日历中插入一条事件->\n" + "calId->" + calIdWhichNeedInsert + "\nevent->" + event.toString());
	}
}

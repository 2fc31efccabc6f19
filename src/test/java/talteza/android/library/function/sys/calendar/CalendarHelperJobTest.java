/*
 * Checks that CalendarHelper writes an account, an event and its reminder through a content
 * provider registered in memory under the com.android.calendar authority. The provider keeps rows
 * for each first path segment and numbers them from one. It answers queries with every stored row,
 * while delete and update change nothing. The test therefore asserts directly on the provider's
 * stored tables after the helper calls.
 */
package talteza.android.library.function.sys.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperJobTest {

	/** The host has no calendar: a provider for com.android.calendar keeping rows per table in memory. */
	public static class CalendarStandIn extends ContentProvider {
		final Map<String, List<ContentValues>> tables = new HashMap<>();

		List<ContentValues> rows(Uri uri) {
			String table = uri.getPathSegments().get(0);
			// A table is created on first access, so a query on a table never written to yields an
			// empty list rather than null.
			if (!tables.containsKey(table)) tables.put(table, new ArrayList<ContentValues>());
			return tables.get(table);
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> rows = rows(uri);
			ContentValues row = new ContentValues(values);
			// Ids start at 1 in each table and follow insertion order, and with no deletes they
			// never repeat; for example, the third insert into events gets _id 3.
			row.put("_id", rows.size() + 1);
			rows.add(row);
			// The query part is removed, so the returned URI is the bare table path plus the new
			// id, matching the _id stored in the row.
			return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<ContentValues> rows = rows(uri);
			// An empty table still returns a cursor with an _id column, so callers see zero rows
			// instead of null.
			if (rows.isEmpty()) return new MatrixCursor(new String[]{"_id"});
			// Column names come from the first row's keys; a key missing from a later row is read
			// as null for that row.
			String[] columns = rows.get(0).keySet().toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(columns);
			for (ContentValues row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
				c.addRow(values);
			}
			return c;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void accountEventAndReminderGoToTheCalendar() {
		CalendarStandIn calendar = Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		CalendarHelper helper = CalendarHelper.getInstance();
		CalendarAccount account = new CalendarAccount();
		account.name = "王小明";
		account.accountName = "alice@talteza.example";
		account.accountType = "com.android.exchange";
		account.ownerAccount = account.accountName;
		helper.createCalendarAccount(RuntimeEnvironment.getApplication(), account);
		// A second call with the same account name must not add a row, which the count check of 1
		// confirms.
		helper.createCalendarAccount(RuntimeEnvironment.getApplication(), account); // once per account name
		assertEquals(1, helper.getCalendarAccountCount(RuntimeEnvironment.getApplication()));
		String id = helper.queryCalendarAccount(RuntimeEnvironment.getApplication(), "alice@talteza.example").id;

		CalendarEvent event = new CalendarEvent();
		event.title = "参加\"周会\"会议";
		event.start = 1700000000000L;
		// One hour later: 1700000000000 + 3600000 = 1700003600000, the dtend value checked below.
		event.end = event.start + 3600000;
		event.remindBeforeStart = 5;
		event.hasAlarm = true;
		helper.insertEvent(RuntimeEnvironment.getApplication(), event, id);
		ContentValues stored = calendar.tables.get("events").get(0);
		assertEquals(id, stored.getAsString("calendar_id"));
		assertEquals(event.title, stored.getAsString("title"));
		assertEquals(Long.valueOf(1700003600000L), stored.getAsLong("dtend"));
		assertEquals(Integer.valueOf(1), stored.getAsInteger("hasAlarm"));
		ContentValues reminder = calendar.tables.get("reminders").get(0);
		// The reminder points at event id 1 because the event is the first row inserted into the
		// events table.
		assertEquals(Long.valueOf(1), reminder.getAsLong("event_id"));
		assertEquals(Integer.valueOf(5), reminder.getAsInteger("minutes"));
	}
}

/*
 * Schedules a meeting through the appointment form and checks that it is stored as entered. The
 * test registers a fake address book, then triggers the form's own checks twice. It sets a start
 * of tomorrow at 10:30 through the date and time picker dialogs, and adds participants from the
 * directory, from a group and from the phone's contacts. After submitting, it finds the meeting in
 * the reservations list and asks the server for its members. The helpers fetch a dialog fragment's
 * dialog by tag and click an item in the most recent popup list.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppointmentMeetingJobTest extends InviteTestBase {

	/** The phone's address book: one contact with a mobile number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor takes the caller's projection. Only the phone URI gets the single row,
			// with its values in the order id, name, number. The projection must therefore have
			// exactly three columns, or addRow throws IllegalArgumentException.
			MatrixCursor c = new MatrixCursor(p);
			if (u.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
				c.addRow(new Object[] { 7L, "Erin", "13900000007" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void schedulesMeetingThatShowsInReservations() throws Exception {
		// Registering under the contacts authority makes the app's ContactsContract queries reach
		// this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainMenuActivity home = home();
		FragmentActivity form = open(AppointmentMeetingActivity.class, tap(view(home, R.id.ziv_appointment), AppointmentMeetingActivity.class));

		// the code's own checks: no subject, then no participant
		view(form, R.id.btn_submit).performClick();
		// With no subject, submitting sets an error on the name field. With a subject and password
		// but no participant, a toast appears instead.
		assertNotNull(((EditText) view(form, R.id.et_meeting_name)).getError());
		((EditText) view(form, R.id.et_meeting_name)).setText("Budget review");
		((EditText) view(form, R.id.et_meeting_pwd)).setText("2468");
		view(form, R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.tx_input_error_meeting_participant), ShadowToast.getTextOfLatestToast());

		// start tomorrow 10:30 through the date and time pickers
		Calendar day = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over months and years, so the last day of a month becomes
		// the first of the next.
		day.add(Calendar.DAY_OF_MONTH, 1);
		view(form, R.id.layout_start_time).performClick();
		AlertDialog date = dialog(form, "datepicker");
		MeetingSteps.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog time = dialog(form, "timepicker");
		MeetingSteps.find(time.getWindow().getDecorView(), TimePicker.class).setCurrentHour(10);
		MeetingSteps.find(time.getWindow().getDecorView(), TimePicker.class).setCurrentMinute(30);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Calendar.MONTH is zero-based, hence the +1, so month index 2 prints as 03. The result
		// has the same layout as the stored startTimeStr.
		String start = String.format("%d-%02d-%02d 10:30", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));

		// participants: dave from the directory (video), the group 项目组, Erin from the phone's contacts
		view(form, R.id.layout_edit_particitants).performClick();
		// Position 0 of the popup opened by the participants row leads to the directory picker,
		// and position 1 to the group picker, as the pick calls that follow show.
		choose(0);
		MeetingSteps.pick(form, AppointmentMeetingChooseParticipantsActivity.class, "赵大伟", R.id.cb_video);
		view(form, R.id.layout_edit_particitants).performClick();
		choose(1);
		MeetingSteps.pick(form, AppointmentMeetingChooseGroupActivity.class, "项目组", R.id.cb);
		view(form, R.id.iv_choose_from_local_contacts).performClick();
		MeetingSteps.pick(form, SelectLocalContactActivity.class, "Erin", 0);

		view(form, R.id.btn_submit).performClick();
		await(() -> form.isFinishing());

		// it shows among my reservations with the time picked (and the hour's length the form sets)
		Intent mine = new Intent(home, ConferenceMyActivity.class).putExtra("name", "appointmentmeeting");
		ListView list = (ListView) view(open(ConferenceMyActivity.class, mine), R.id.lv);
		ConferenceInfo made = (ConferenceInfo) list.getItemAtPosition(MeetingSteps.row(list, "Budget review"));
		assertEquals(start, made.startTimeStr);
		// The end is one hour after the start, so 10:30 becomes 11:30; pwdFlag is 1 because a
		// password was typed.
		assertEquals(start.replace("10:30", "11:30"), made.endTimeStr);
		assertEquals(1, made.pwdFlag);
		// invited: dave, the group's carol, Erin's number
		PostParam q = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
		q.addParam("ucid", MyApplication.getUserID());
		q.addParam("secode", MyApplication.getSessionCode());
		q.addParam("bizType", "meeting_member");
		q.addParam("dataId", made.dataId);
		String members = HttpRequestUtil.sendRequestSync(q);
		for (String who : new String[] { "赵大伟", "陈可", "13900000007" })
			assertTrue(who, members.contains(who));
	}

	private static AlertDialog dialog(FragmentActivity a, String tag) {
		// A shown DialogFragment is added through the main looper, so the looper is idled before
		// the fragment is looked up. An unknown tag leaves findFragmentByTag null, and getDialog
		// then throws NullPointerException.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Picks an entry of the list dialog on screen. */
	private static void choose(int position) {
		// This reads the last popup window the shadow application recorded. A null view is passed
		// to performItemClick, which only works if the listener uses the position alone.
		ListView lv = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		lv.performItemClick(null, position, 0);
	}
}

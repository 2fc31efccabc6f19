/*
 * Drives two list gestures through real touch events on a laid-out screen. The letter bar test
 * finds a contact's row, touches the bar at the middle of that contact's letter and checks the
 * overlay letter, the jump and the overlay hiding on release. The swipe test picks one participant
 * on the appointment form, drags its row left, deletes it, and checks that an empty participant
 * list makes submit refuse with a toast while the form stays open.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The library's list gestures where the app uses them: the contacts' letter bar, the swipe-to-delete rows of a form. */
public class ListGesturesJobTest extends ContactsTestBase {

	@Test
	@Config(qualifiers = "h240dp") // a short screen, so the list scrolls
	public void letterBarJumpsToTheLettersFirstContact() throws Exception {
		ListContactsActivity contacts = openContacts();
		ListView lv = (ListView) view(contacts, R.id.lv);
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
		// Rows that are not ContactsInfo are skipped, so li ends at the contact's adapter
		// position.
		int li = 0;
		while (!(lv.getItemAtPosition(li) instanceof ContactsInfo) || !"李博".equals(((ContactsInfo) lv.getItemAtPosition(li)).dataName))
			li++;
		String letter = ((ContactsInfo) lv.getItemAtPosition(li)).getSortLetters();
		View bar = view(contacts, R.id.az_bar);
		TextView shown = (TextView) view(contacts, R.id.az_bar_dialog);
		// Lets layout run so the bar has a real height before positions are computed.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Slot 0 is ☆, so a letter's slot is letter - 'A' + 1, and the extra 0.5 aims at its
		// middle; for C that is slot 3 and y = height × 3.5 / 28.
		float y = bar.getHeight() * (letter.charAt(0) - 'A' + 1.5f) / 28; // the bar's 28 letters: ☆, A-Z, #
		touch(bar, MotionEvent.ACTION_DOWN, 5, y);
		assertEquals(letter, shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The jump lands on the contact's row, so that contact must be the first one under its
		// letter.
		assertEquals(li, lv.getFirstVisiblePosition());
		touch(bar, MotionEvent.ACTION_UP, 5, y);
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}

	@Test
	public void swipedParticipantRowOffersDelete() throws Exception {
		MainMenuActivity home = home();
		RapidConvokeConferenceActivity call = open(RapidConvokeConferenceActivity.class, tap(view(home, R.id.ziv_rapid_convoke), RapidConvokeConferenceActivity.class));
		view(call, R.id.tv_rapid_appointment).performClick();
		Intent asked = Shadows.shadowOf(call).getNextStartedActivity();
		RapidAppointmentMeetingActivity form = open(RapidAppointmentMeetingActivity.class, asked);
		view(form, R.id.layout_edit_particitants).performClick();
		MeetingSteps.pick(form, AppointmentMeetingChooseParticipantsActivity.class, "陈可", R.id.cb_video);
		// Lets the chosen list lay out so its first row has a position and size.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		ListView chosen = (ListView) view(form, R.id.lv_already_choose);
		View row = chosen.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		// A leftward drag of 200 pixels along the row's vertical middle.
		touch(chosen, MotionEvent.ACTION_DOWN, 300, y);
		touch(chosen, MotionEvent.ACTION_MOVE, 100, y); // a finger moving left opens the row
		touch(chosen, MotionEvent.ACTION_UP, 100, y);
		View del = row.findViewById(R.id.tv_del);
		// The row is scrolled by exactly the delete button's width, meaning it is fully open.
		assertEquals(del.getWidth(), row.getScrollX());
		del.performClick();
		assertEquals(View.GONE, chosen.getVisibility());
		view(form, R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.tx_input_error_meeting_participant), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	/**
	 * Down, move and up each get the current uptime, so the gesture's events come in time order.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}

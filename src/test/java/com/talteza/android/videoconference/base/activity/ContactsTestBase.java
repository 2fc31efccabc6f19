package com.talteza.android.videoconference.base.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Helpers of the contacts/groups tests: alice's contacts screen, the names a list shows, the list dialogs. */
public abstract class ContactsTestBase extends InviteTestBase {

	/** Logs alice in and taps the home screen's contacts tile. */
	protected ListContactsActivity openContacts() throws Exception {
		return open(ListContactsActivity.class, tap(view(home(), R.id.ziv_contacts), ListContactsActivity.class));
	}

	/** The names in a list's data rows, in order (header, footer and section rows left out). */
	protected static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof ContactsInfo && ((ContactsInfo) o).dataName != null) {
				b.append(b.length() == 0 ? "" : ",").append(((ContactsInfo) o).dataName);
			}
		}
		return b.toString();
	}

	protected static void awaitNames(final ListView lv, final String expected) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(names(lv));
			}
		});
	}

	/** A finger pulling the list down past the refresh distance. */
	protected static void pull(View layout) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 60, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 1000, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 1000, 0));
	}

	/** Picks an entry of the list dialog the screen has just popped up. */
	protected static void choose(int position) {
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv);
		lv.performItemClick(null, position, position);
	}
}

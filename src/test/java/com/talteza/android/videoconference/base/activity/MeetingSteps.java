package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a user does on the meeting screens: find a list row by its text, pick in a chooser. */
final class MeetingSteps {

	/** Waits for the list to show a row with this text; returns its position. */
	static int row(final ListView lv, final String text) throws Exception {
		return AppTestBase.await(() -> {
			for (int i = 0; i < lv.getCount(); i++)
				if (shows(lv.getAdapter().getView(i, null, lv), text))
					return i;
			return null;
		});
	}

	/** Clicks the list row with this text and returns the intent it starts. */
	static Intent click(Activity a, ListView lv, String text) throws Exception {
		int at = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, lv.getItemIdAtPosition(at));
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/** Opens the chooser the form started, ticks the row (its box, or the row itself for 0), confirms, and hands the result back. */
	static <A extends Activity> void pick(Activity form, Class<A> cls, String name, int box) throws Exception {
		Intent asked = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(cls.getName(), asked.getComponent().getClassName());
		A chooser = Robolectric.buildActivity(cls, asked).setup().get();
		ListView lv = (ListView) chooser.findViewById(R.id.lv);
		int at = row(lv, name);
		View r = lv.getAdapter().getView(at, null, lv);
		if (box == 0)
			lv.performItemClick(r, at, at);
		else
			r.findViewById(box).performClick();
		chooser.findViewById(R.id.btn_create).performClick();
		assertTrue(chooser.isFinishing());
		Shadows.shadowOf(form).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView)
			return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}

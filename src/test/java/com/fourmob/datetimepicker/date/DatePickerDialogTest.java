package com.fourmob.datetimepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picker stand-ins hand the picked date and time to the listeners the fragments pass. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

	private final int[] picked = new int[5];

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pickedDateAndTimeReachListeners() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DatePickerDialog date = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePickerDialog d, int year, int month, int day) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = day;
			}
		}, 2016, 0, 1, true);
		date.setYearRange(2015, 2020);
		date.show(activity.getSupportFragmentManager(), "datepicker");
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) date.getDialog();
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2019, 4, 17);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// minute 65 as RapidMeetingAppointmentFragment may pass: carried into the hour
		TimePickerDialog time = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				picked[3] = hourOfDay;
				picked[4] = minute;
			}
		}, 9, 65, true, true);
		time.show(activity.getSupportFragmentManager(), "timepicker");
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(new int[] { 2019, 4, 17, 10, 5 }, picked);
	}
}

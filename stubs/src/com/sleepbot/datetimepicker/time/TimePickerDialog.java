/*
 * Stand-in for the datetimepicker library's com.sleepbot.datetimepicker.time.TimePickerDialog: a
 * support-v4 DialogFragment around android.widget.TimePicker. A minute of 60 or more is carried
 * into the hour.
 */
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hourOfDay;
	private int minute;
	private boolean is24HourMode;
	private RadialPickerLayout layout;

	/** vibrate is accepted for the library's signature; this picker has no haptic feedback. */
	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hourOfDay = (hourOfDay + minute / 60) % 24;
		dialog.minute = minute % 60;
		dialog.is24HourMode = is24HourMode;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		layout = new RadialPickerLayout(getActivity());
		layout.timePicker.setIs24HourView(is24HourMode);
		layout.timePicker.setCurrentHour(hourOfDay);
		layout.timePicker.setCurrentMinute(minute);
		return new AlertDialog.Builder(getActivity()).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						layout.timePicker.clearFocus();
						hourOfDay = layout.timePicker.getCurrentHour();
						minute = layout.timePicker.getCurrentMinute();
						if (listener != null) {
							listener.onTimeSet(layout, hourOfDay, minute);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}

/*
 * Stand-in for the datetimepicker library's com.fourmob.datetimepicker.date.DatePickerDialog: a
 * support-v4 DialogFragment around android.widget.DatePicker. Months are 0-based, as in DatePicker.
 */
package com.fourmob.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	private OnDateSetListener listener;
	private int year;
	private int month;
	private int day;
	private int minYear = 1902;
	private int maxYear = 2037;
	private DatePicker picker;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.initialize(listener, year, month, day, vibrate);
		return dialog;
	}

	/** vibrate is accepted for the library's signature; this picker has no haptic feedback. */
	public void initialize(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
		this.listener = listener;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Any pair is accepted without a check, whereas the library throws IllegalArgumentException
	 * when the end year is before the start year.
	 */
	public void setYearRange(int minYear, int maxYear) {
		this.minYear = minYear;
		this.maxYear = maxYear;
	}

	/**
	 * The library keeps the selected date in its saved instance state; here nothing is saved, so a
	 * recreated fragment loses the date.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		picker = new DatePicker(getActivity());
		// as in the library, only the years of the range can be picked
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(minYear, Calendar.JANUARY, 1);
		picker.setMinDate(c.getTimeInMillis());
		c.set(maxYear, Calendar.DECEMBER, 31);
		picker.setMaxDate(c.getTimeInMillis());
		picker.init(year, month, day, null);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picker.clearFocus();
						year = picker.getYear();
						month = picker.getMonth();
						day = picker.getDayOfMonth();
						if (listener != null) {
							listener.onDateSet(DatePickerDialog.this, year, month, day);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}

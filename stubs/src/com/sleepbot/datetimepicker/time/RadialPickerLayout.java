/*
 * Stand-in for the datetimepicker library's com.sleepbot.datetimepicker.time.RadialPickerLayout,
 * the time picker's view, passed to OnTimeSetListener; here it holds android.widget.TimePicker.
 */
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends LinearLayout {

	final TimePicker timePicker;

	public RadialPickerLayout(Context context) {
		super(context);
		timePicker = new TimePicker(context);
		addView(timePicker);
	}
}

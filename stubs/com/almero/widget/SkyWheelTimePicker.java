/*
 * Stand-in for the phone maker's wheel time picker, which the host's framework lacks: the
 * framework's own TimePicker under the maker's name.
 */
package com.almero.widget;

import android.content.Context;
import android.widget.TimePicker;

public class SkyWheelTimePicker extends TimePicker {

	public SkyWheelTimePicker(Context context) {
		super(context);
	}
}

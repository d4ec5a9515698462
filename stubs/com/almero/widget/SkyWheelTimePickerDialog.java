/*
 * Stand-in for the phone maker's wheel time picker dialog: an AlertDialog holding a
 * SkyWheelTimePicker, whose positive button reports the picked time.
 */
package com.almero.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SkyWheelTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute);
	}

	private final SkyWheelTimePicker mTimePicker;
	private final OnTimeSetListener mCallBack;

	public SkyWheelTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context);
		mCallBack = callBack;
		mTimePicker = new SkyWheelTimePicker(context);
		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setHour(hourOfDay);
		mTimePicker.setMinute(minute);
		setView(mTimePicker);
		// Made here, so that the caller can relabel it right after show().
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			mCallBack.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
		}
	}
}

/*
 * Wraps a TimePickerDialog in R.style.Dialog that opens at the given hour and minute, or at 12:00
 * when no time is given, and follows the device's 24-hour setting.
 */
package ygdj.o2o.online.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import ygdj.o2o.online.R;

public class TimePickerFragment extends DialogFragment {

	TimePickerDialog.OnTimeSetListener mListener;
	/**
	 * Index 0 is the hour and index 1 the minute; null means open at 12:00.
	 */
	int[] mTime;
	/**
	 * The listener and time live only in fields, not in arguments, so a fragment re-created by the
	 * system starts with neither.
	 */
	public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener, int[] time) {
		TimePickerFragment f = new TimePickerFragment();
		f.mListener = listener;
		f.mTime = time;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return new TimePickerDialog(getActivity(),R.style.Dialog, 
				mListener, mTime == null ? 12 : mTime[0], mTime == null ? 0 : mTime[1], DateFormat
				.is24HourFormat(getActivity()));
	}
}

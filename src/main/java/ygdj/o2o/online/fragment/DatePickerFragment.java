/*
 * Wraps a DatePickerDialog that reports the picked date to the listener passed to newInstance, and
 * opens on the given date or on a fixed fallback.
 */
package ygdj.o2o.online.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {  
  
  int mDate[];
  DatePickerDialog.OnDateSetListener mListener;
  public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, int[] date){
    DatePickerFragment f = new DatePickerFragment();
    f.mDate = date;
    f.mListener = listener;
    return f;
  }
  @Override  
  public Dialog onCreateDialog(Bundle savedInstanceState) {  
    // mDate is read as year, month and day and passed as is, so its month must already be
    // zero-based, as DatePickerDialog expects.
    return mDate == null ? new DatePickerDialog(getActivity(), mListener, 1985, 1, 1)
      : new DatePickerDialog(getActivity(), mListener, mDate[0], mDate[1], mDate[2]);
  }  
}

/*
 * Dialog for choosing a service time, with a day spinner whose first entry means now and an hour
 * spinner shown for any other day. The day list is built once when the view is made. Picking a day
 * swaps the hour list, which for today holds only later hours. OK joins the chosen labels into one
 * string and passes it to the listener set by newInstance.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

import larry.util.DateUtil;

import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.TextSpinnerAdapter;

public class DatetimeFragment extends DialogFragment {

  interface OnEditListener{
    void onEdit(String content);
  }
  OnEditListener mListener;
  public static DatetimeFragment newInstance(OnEditListener listener){
    DatetimeFragment f = new DatetimeFragment();
    f.mListener = listener;
    return f;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      getDialog().setTitle(R.string.order_time_work);
  }

  /**
   * Returns the hours after the current one up to 21:00. Before 7 it counts from 7, and at 21 or
   * later it returns the full 7:00 to 21:00 list. For example, at 15:40 it gives six entries,
   * 16:00 to 21:00, and at 5:00 it gives 8:00 to 21:00.
   */
  String[] getHours(){
    int BEGIN_TIME = 7;
    int END_TIME = 21;
    String[] hours = new String[END_TIME - BEGIN_TIME + 1];
    Calendar c = Calendar.getInstance();
    c.setTime(new Date());
    int hour = c.get(Calendar.HOUR_OF_DAY);
    if (hour < BEGIN_TIME ) {
      hour = BEGIN_TIME;
    } 
    if (hour >= END_TIME){
      for (int i = 0; i<hours.length; i++){
        hours[i] = (i + BEGIN_TIME) + ":00";
      }
    } else {
      hours = new String[END_TIME - hour];
      for (int i = 0; i<hours.length; i++){
        hours[i] = (hour+i+1) + ":00";
      }
    }
    return hours;
  }
  
  /**
   * Returns all fifteen slots from 7:00 to 21:00.
   */
  String[] getFullHours(){
    int BEGIN_TIME = 7;
    int END_TIME = 21;
    String[] hours = new String[END_TIME - BEGIN_TIME + 1];
    for (int i = 0; i<hours.length; i++){
      hours[i] = (i + BEGIN_TIME) + ":00";
    }
    return hours;
  }
  
  /**
   * Normally there are four entries: the ship-now label, then today and the next two days. From
   * 21:00 on, the dates start a day later, which leaves three entries beginning with tomorrow.
   */
  String[] getDays(){
    String[] days = new String[4];
    Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    long time = System.currentTimeMillis();
    if (hour >= 21){
      days = new String[3];
      time += DateUtils.DAY_IN_MILLIS;
    }
    days[0] = getResources().getString(R.string.ship_now);
      for(int i=1; i<days.length; i++){
      days[i] = DateUtil.parserTimeMMDD(time);
      time += DateUtils.DAY_IN_MILLIS;
    }
    return days;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.dialog_datetime, null);
    final String[] days = getDays();
    final Spinner hourSpinner = (Spinner)contentView.findViewById(R.id.hour);
    final Spinner daySpinner = (Spinner)contentView.findViewById(R.id.day);
    daySpinner.setAdapter(new TextSpinnerAdapter(getActivity(), days));
    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          if (position == 0) {
            hourSpinner.setVisibility(View.GONE);
          } else {
            hourSpinner.setVisibility(View.VISIBLE);
            // Only the four-entry list has today at position 1, so only that case gets the
            // shortened hours; later days get every slot.
            if (days.length == 4 && position == 1){
              hourSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getHours()));
            } else {
              hourSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getFullHours()));
            }
          }
          hourSpinner.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    
    contentView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Position 0 gives the day label alone; any other position gives the day label, a space
        // and an hour such as "16:00".
        String time = (String)daySpinner.getSelectedItem();
        if (daySpinner.getSelectedItemPosition() > 0) {
          time += " " + hourSpinner.getSelectedItem(); 
        }
        // A dialog that the system re-created has lost its listener; OK then only closes it.
        if (mListener != null) mListener.onEdit(time);
        dismiss();
      }
    });
    contentView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return contentView;
  }
}

/*
 * Lets the user pick a work day and hour and hands back "day hour" text to the listener when OK is
 * pressed. The day spinner lists seven days from today, or from tomorrow once the hour reaches
 * max-2. Choosing a day refills the hour spinner: the first day, while it is still today, offers
 * only hours at least two hours from now, and every other day offers each whole hour from min to
 * max.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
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

public class OrderTimeFragment extends DialogFragment {

  /**
   * The first and last hours offered, both inclusive.
   */
  int min=8,max=18;
  
  OnEditListener mListener;
  
  interface OnEditListener{
    void onEdit(String daytime);
  }
  
  public static OrderTimeFragment newInstance(OnEditListener listener){
    OrderTimeFragment f=new OrderTimeFragment();
    // The listener lives only in this field, not in the fragment arguments, so a dialog that the
    // system re-created has none and OK only closes it.
    f.mListener=listener;
    return f;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().setTitle(R.string.order_date_work);
  }

  /**
   * The earliest hour is two hours from now, but never before min. For example, at 5 o'clock the
   * list is 8:00 to 18:00 (11 entries), and at 15 o'clock it is 17:00 and 18:00. It is called only
   * when the hour is below max-2, so the list is never empty.
   */
  String[] getHours(){
    Calendar c=Calendar.getInstance();
    c.setTime(new Date());
    int now=c.get(Calendar.HOUR_OF_DAY);
    
    int hour;
    if(now<min-2){
      hour=min;
    }else{
      hour=now+2;
    }
    String[] hours=new String[max-hour+1];
    for (int i = 0; i < hours.length; i++) {
      hours[i]=(hour+i)+":00";
    }
    return hours;
  }
  
  String[] getFullHours(){
    String[] hours=new String[max-min+1];
    for (int i = 0; i < hours.length; i++) {
      hours[i]=(min+i)+":00";
    }
    return hours;
  }
  
  /**
   * From 16:00 on (max-2), today is skipped; for example, at 17 o'clock the seven days start with
   * tomorrow.
   */
  String[] getDays(){
    String[] days=new String[7];
    int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    long time=System.currentTimeMillis();
    if(hour>=max-2){
      days=new String[7];
      time+=24*60*60*1000;
    }
    for (int i = 0; i < days.length; i++) {
      days[i]=DateUtil.parserTimeMMDD(time);
      time+=24*60*60*1000;
    }
    return days;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View contentView=inflater.inflate(R.layout.dialog_datetime, null);
    final String[] days=getDays();
    final Spinner hourSpinner=(Spinner) contentView.findViewById(R.id.hour);
    final Spinner daySpinner=(Spinner) contentView.findViewById(R.id.day);
    daySpinner.setAdapter(new TextSpinnerAdapter(getActivity(),days));
    daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //当天只提供两小时之后的时段
        int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This uses the same max-2 cutoff as getDays, so position 0 gets the shortened hours
        // exactly when it is today.
        if(hour<max-2&&position==0){
          hourSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getHours()));
        }else{
          hourSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getFullHours()));
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    contentView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The result is the day text, a space, then the hour, such as that day followed by "
        // 10:00".
        String time=(String) daySpinner.getSelectedItem();
        time+=" "+hourSpinner.getSelectedItem();
        if(mListener!=null) mListener.onEdit(time);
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

/*
 * Shows a titled AlertDialog that lists the entries of a string array resource, passes the tapped
 * index to the listener given to newInstance, and closes after the tap.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class EditListFragment extends DialogFragment {
  protected static final String TAG = EditListFragment.class.getName();
  /**
   * Resource id of the string array whose entries become the rows.
   */
  int mItemsId;
  String mTitle;
  
  interface OnEditListener{
    void onEdit(int id);
  }
  OnEditListener mListener;
  /**
   * The values go into plain fields rather than fragment arguments, so they live only as long as
   * this instance.
   */
  public static EditListFragment newInstance(OnEditListener listener, String title, int  itemsId){
    EditListFragment f = new EditListFragment();
    f.mListener = listener;
    f.mItemsId = itemsId;
    f.mTitle = title;
    return f;
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(mTitle)
        .setItems(mItemsId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based index into the mItemsId array. A dialog that
                        // the system re-created has lost its listener and only closes.
                        if (mListener != null) mListener.onEdit(which);
                    }
                })
        .create();
  }
}
